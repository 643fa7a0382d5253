#!/bin/bash
# Builds the app and runs its tests (./run.sh test, which passes further Maven options on), or
# starts it under Robolectric, its host (./run.sh start). Both install what this machine lacks,
# start the RabbitMQ broker and the backend stand-in (stubs/server), and stop the stand-in
# afterwards.
set -e
cd "$(dirname "$0")"
ROOT=$(pwd)
SERVER_PORT=18765
# The broker account the app's BaseAmqp logs in with.
export AMQP_USER=passenger AMQP_PASSWORD=${AMQP_PASSWORD:-CHANGE_ME}

install_missing() {
	local need=""
	command -v aapt >/dev/null || need="$need aapt"
	[ -f /usr/share/android-framework-res/framework-res.apk ] || need="$need android-framework-res"
	command -v rabbitmq-server >/dev/null || need="$need rabbitmq-server"
	if [ -n "$need" ]; then
		apt-get update -qq
		DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need
	fi
}

start_broker() {
	if ! rabbitmqctl -q status >/dev/null 2>&1; then
		rabbitmq-server -detached
	fi
	# A node just started may not be registered yet: await_startup then fails at once.
	for i in $(seq 1 30); do
		rabbitmqctl -q await_startup 2>/dev/null && break
		sleep 1
	done
	rabbitmqctl -q add_user "$AMQP_USER" "$AMQP_PASSWORD" 2>/dev/null ||
		rabbitmqctl -q change_password "$AMQP_USER" "$AMQP_PASSWORD"
	rabbitmqctl -q set_permissions -p / "$AMQP_USER" ".*" ".*" ".*"
}

start_server() {
	mvn -B -q -f stubs/server/pom.xml package -DskipTests
	mkdir -p target
	STUB_PORT=$SERVER_PORT java -cp "stubs/server/target/classes:stubs/server/target/lib/*" stubserver.Main \
		> target/stub-server.log 2>&1 &
	SERVER_PID=$!
	trap 'kill $SERVER_PID 2>/dev/null || true' EXIT
	for i in $(seq 1 100); do
		curl -s -o /dev/null "http://127.0.0.1:$SERVER_PORT/ntf.json" && return 0
		sleep 0.2
	done
	echo "stub server did not start; see target/stub-server.log" >&2
	exit 1
}

case "$1" in
	test)
		install_missing; start_broker; start_server
		mvn -B test "${@:2}"
		;;
	start)
		install_missing; start_broker; start_server
		mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
		;;
	*)
		echo "usage: $0 test|start" >&2
		exit 2
		;;
esac
