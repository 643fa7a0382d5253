/*
 * Keeps one shared RabbitMQ link for the passenger app. getInstance hands out a single BaseAmqp
 * whose context is replaced on each call, and initAmqp builds the connection on a retrying
 * background thread while a progress dialog is shown. Once a new connection exists, that thread
 * starts two workers. A publish thread drains the deque filled by publishMessage into the server
 * exchange with publisher confirms. A subscribe thread reads the per-passenger queue bound to a
 * fanout exchange and forwards each body to a Handler. The static connection, channel and consumer
 * are shared by all these threads, and killConnection interrupts the threads and clears those
 * fields.
 */
package vn.galvevik.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ConsumerCancelledException;
import com.rabbitmq.client.QueueingConsumer;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import vn.galvevik.mailinhgrab.R;
import vn.galvevik.utils.Config;
import vn.galvevik.utils.Util;

public class BaseAmqp {
    String tag = "BaseAmqp";
    private static BaseAmqp mAmqp;

    /**
     * init info for login
     */
    private char[] usernameChars = {'p', 'a', 's', 's', 'e', 'n', 'g', 'e', 'r'};
    /**
     * The username and password are built from char arrays and handed to the factory in
     * setupConnectionFactory.
     */
    private String username = String.copyValueOf(usernameChars);
    private char[] passwordChars = {'C', 'H', 'A', 'N', 'G', 'E', '_', 'M', 'E'};
    private String password = String.copyValueOf(passwordChars);
    private String EXCHANGE_NAME = "TAXI_SERVER_EXCHANGE";
    /**
     * The two %s slots are filled with passengerId and then androidId, so passenger "12" on device
     * "abc" reads from PASSENGER_12_abc_QUEUE.
     */
    private String QUEUE_NAME_FORMAT = "PASSENGER_%s_%s_QUEUE";
    private String QUEUE_NAME = "";
    /**
     * Filled with passengerId alone, so "12" gives PASSENGER12_EX; every device of one passenger
     * binds its own queue to this same exchange.
     */
    private  String EXCHANGE_RECEI_NAME_FORMAT = "PASSENGER%s_EX";
    private String EXCHANGE_RECEI_NAME = "";
    private String androidId = "";
    private String passengerId = "";

    /**
     * config for service
     */
    final int  TIME_DELAY_UPDATE_LOCATION = 15000;
    /**
     * Heartbeat interval in seconds, passed to setRequestedHeartbeat.
     */
    final int  TIME_HEART_BEAT = 10;
    /**
     * Pause before each reconnect or resubscribe attempt in the init, publish and subscribe
     * threads.
     */
    final int TIME_RETRY = 5000; //--mili giay

    /**
     * Receives each incoming body in a Bundle under the key "msg"; while it is null, deliveries
     * are still acked and then dropped.
     */
    Handler handlerSubcribe;

    /**
     * loading dialog
     */
    ProgressDialog pgDialog;

    Context context;

    /**
     * Connection & channel
     */
    private static Connection connection = null;
    private static Channel channel = null;

    /**
     * Set back to null whenever the channel is recreated or consuming fails, which tells the
     * subscribe loop to register a fresh consumer.
     */
    private static QueueingConsumer consumer = null;

    Thread updateLocation;
    Thread initThread;
    Thread publishThread;
    public Thread subscribeThread;

    ConnectionFactory factory = null;
    /**
     * Storage queue
     */

    private BlockingDeque<String[]> queue = new LinkedBlockingDeque<String[]>();
    /**
     * The pair most recently built by publishMessage.
     */
    String[] tempItemQueue = new String[2];

    /**
     * khoi tao bang phuong thuc nay
     */
    public static BaseAmqp getInstance(Context context){
        // Only the first call constructs the instance; later calls just swap in the new context,
        // so the dialog and UI-thread posts use the latest activity.
        if(mAmqp == null){
            mAmqp = new BaseAmqp(context);
        }else{
            mAmqp.setContext(context);
        }
        return mAmqp;
    }
    public static BaseAmqp getBaseAmqp(){
        return mAmqp;
    }
    public BaseAmqp(Context mContext) {
        this.context = mContext;
    }

    public void initVariable() {
        pgDialog = new ProgressDialog(context);
    }

    public void setContext(Context mContext){
        this.context = mContext;
    }

    ItfFinishInitConnection itfFinishInitConnection;
    public interface ItfFinishInitConnection
    {
        public void finishInitConnection();
    }

    public void setItfFinishInitConnection(ItfFinishInitConnection itf)
    {
        itfFinishInitConnection = itf;
    }


    /**
     * Methods
     */
    private void setupConnectionFactory() {
        // The factory is created once and then reconfigured on each call: host, port (only when
        // positive, otherwise the client default), credentials, automatic recovery and heartbeat.
        // The queue and exchange names are rebuilt outside the try, so they are set even if
        // configuration throws. The method must run after passengerId and androidId are assigned.
        try {
            if(factory == null) {
                factory = new ConnectionFactory();
            }
            factory.setHost(Config.HOST_AMQP);
            if (Config.PORT_AMQP > 0) {
                factory.setPort(Config.PORT_AMQP);
            }
            factory.setUsername(username);
            factory.setPassword(password);
            factory.setAutomaticRecoveryEnabled(true);
            factory.setRequestedHeartbeat(TIME_HEART_BEAT);
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
        QUEUE_NAME = String.format(QUEUE_NAME_FORMAT,passengerId, androidId);
        EXCHANGE_RECEI_NAME = String.format(EXCHANGE_RECEI_NAME_FORMAT,passengerId);
    }

    /**
     * -- kiem tra connection da song hay chua
     * @return
     */
    private boolean checkConnectionIsAlive(){
        return (connection != null && connection.isOpen());
    }

    /**
     * -- khoi tao lai connection va channel
     * @param type
     * @throws IOException
     */
    private void createNewConnection(String type) throws IOException {
        // Replaces both static fields, taking the channel from the new connection, so every thread
        // that reads channel afterwards uses the fresh one; the type string is only logged.
        Util.LOGD(tag, "---create new connection----type:"+type);
        //Create a connection
        connection = factory.newConnection();
        channel = connection.createChannel();

    }

    /**
     * Stops a first connect that is still retrying; otherwise does nothing if no connection was
     * ever made. The threads are interrupted before close so that a thread blocked in takeFirst or
     * nextDelivery exits, instead of catching the shutdown error and retrying. The fields are
     * nulled so the next initAmqp builds everything fresh.
     */
    public void killConnection(){
        try {
            if(initThread != null){
                initThread.interrupt();
            }
            if(connection == null){
                return;
            }
            if(publishThread != null){
                publishThread.interrupt();
            }

            if(subscribeThread != null){
                subscribeThread.interrupt();
            }

            if(updateLocation != null){
                updateLocation.interrupt();
            }
            if(connection.isOpen()){
                connection.close();
            }
            consumer = null;
            channel = null;
            connection = null;
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }

    }
    /**
     * -- khoi tao channel
     * @param incomingMessageHandler
     */
    public void initAmqp( final Handler incomingMessageHandler, String passengerId, String androidId) {
        // Must be called on the UI thread with an Activity context, because the dialog is shown
        // directly here and hideLoading later casts the context to Activity. The ids are stored
        // before setupConnectionFactory so the queue and exchange names include them.
        showLoading(context.getString(R.string.txt_init_connection));
        this.androidId = androidId;
        this.passengerId = passengerId;
        setupConnectionFactory();

        initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays false when an open connection already exists or the retry sleep is
                // interrupted, and in those cases no worker threads are started.
                boolean connectionOk = false;
                while (true) {
                    try {
                        // publishing and subscribing only start for a newly created connection
                        if (checkConnectionIsAlive()) {
                            hideLoading();
                        }
                        else {
                            createNewConnection("new");
                            hideLoading();
                            connectionOk = true;
                        }
                        break;
                    } catch (IOException e) {
                        System.err.println(e.getMessage());
                        try {
                            // Each failed connect waits TIME_RETRY ms and tries again;
                            // interrupting the sleep, as killConnection does, ends the loop.
                            Thread.sleep(TIME_RETRY);
                        } catch (InterruptedException sleepException) {
                            break;
                        }
                    }
                }

                // The completion callback runs on this background thread, not the UI thread. A
                // connection made after killConnection starts nothing.
                if(connectionOk && !Thread.currentThread().isInterrupted()){
                    publishToAMQP();

                    // Assigned before subscribe starts, so the first delivery already has a
                    // handler.
                    handlerSubcribe = incomingMessageHandler;
                    subscribe();

                    if(itfFinishInitConnection != null)
                    {
                        itfFinishInitConnection.finishInitConnection();
                    }
                }
            }
        });
        initThread.start();
    }

    /**
     * -- queues a message for the publish thread
     * @param msg
     */
    public void publishMessage(String key, String msg){

        // A pair equal in content to one still waiting is skipped. Two calls with ("k","a") before
        // the publish thread sends give one entry, while ("k","a") then ("k","b") give two. The
        // check scans the whole deque.
        try {
            Util.LOGD(tag, "[q] s=" + queue.size() + " k:" + key + " m:" + msg + " list contains msg:" + queue.contains(tempItemQueue));

            // A new array is needed on each call because the previous one may already be sitting
            // in the deque.
            tempItemQueue = new String[2];
            tempItemQueue[0] = key;
            tempItemQueue[1] = msg;

            for (String[] item : queue) {
                if (Arrays.equals(item, tempItemQueue)) {
                    return;
                }
            }
            //--- luu du lieu de cho channel anh xong
            queue.putLast(tempItemQueue);
        } catch (InterruptedException e) {
            System.err.println(e.getMessage());
        }
    }


    /**
     * -- receives messages from the passenger queue and forwards them to handlerSubcribe
     */
    public void subscribe() {
        // Each call starts another thread. Every pass of the outer loop redeclares the exchange
        // and queue and rebinds them, so they exist again after the link breaks.
        subscribeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Util.LOGD(tag, "vao day flag");
                boolean flag =true;
                while (flag) {
                    try {
                        // When the channel is closed but the connection is open, a new channel is
                        // opened and the consumer is dropped, because a consumer belongs to the
                        // channel it was registered on. A null channel makes the declare below
                        // throw, which the generic handler catches before waiting and retrying.
                        if( channel !=null &&  !channel.isOpen() && connection  != null && connection.isOpen()){
                            channel = connection.createChannel();
                            consumer = null;
                        }
                        channel.exchangeDeclare(EXCHANGE_RECEI_NAME, "fanout",false,false,null);
                        channel.queueDeclare(QUEUE_NAME, false, false, false, null);
                        channel.queueBind(QUEUE_NAME, EXCHANGE_RECEI_NAME,"");

                        if(consumer == null) {
                            consumer = new QueueingConsumer(channel);
                            // autoAck is false, so each delivery is acknowledged explicitly in the
                            // loop below.
                            channel.basicConsume(QUEUE_NAME, false, consumer);
                        }

                        // process messages
                        while (true) {
                            Util.LOGD(tag,"vao day baseamqp");
                            QueueingConsumer.Delivery delivery = consumer.nextDelivery();
                            // The ack goes out before the handler is notified, so the broker drops
                            // the message even if forwarding it fails afterwards.
                            channel.basicAck(delivery.getEnvelope().getDeliveryTag(), false);
                            // The body is decoded with the platform default charset.
                            final String message = new String(delivery.getBody());
                            Util.LOGD(tag, "[r] " + message);
                            if(handlerSubcribe != null){
                                Message msg = handlerSubcribe.obtainMessage();
                                Bundle bundle = new Bundle();
                                bundle.putString("msg",message);
                                msg.setData(bundle);
                                handlerSubcribe.sendMessage(msg);
                            }else{
                                Util.LOGD(tag, "--not handlerSubcribe this msg---");
                            }
                        }
                    } catch (InterruptedException ie) {
                        // An interrupt from killConnection or clearSubscribe ends the thread for
                        // good rather than retrying.
                        Util.LOGD(tag, "InterruptedException amqp");
                        break;
                    } catch (ConsumerCancelledException ccE) {
                        Util.LOGD(tag, "ConsumerCancelledException amqp");
                        consumer = null;
                        try {
                            Thread.sleep(TIME_RETRY);
                        } catch (InterruptedException sleepException) {
                            break;
                        }
                    } catch (Exception e1) {
                        Util.LOGD(tag, "Connection broken: " + e1.getClass().getName());
                        // A consumer that saw the shutdown keeps failing, so the next pass
                        // registers a new one.
                        consumer = null;
                        try {
                            Thread.sleep(TIME_RETRY);
                        } catch (InterruptedException sleepException) {
                            break;
                        }
                    }
                }
            }
        });
        subscribeThread.start();
    }

    /**
     * Each call starts another publish thread. The outer loop re-enters confirm mode after every
     * failure, and the inner loop sends one pair at a time, waiting for its confirm before taking
     * the next.
     */
    public void publishToAMQP() {
        publishThread = new Thread(new Runnable() {
            String[] message;
            @Override
            public void run() {
                // Becomes true after the first failure, so later passes rebuild the connection if
                // it is closed.
                boolean isErrorAlreadyCloseException = false;
                while (true) {
                    try {
                        if(isErrorAlreadyCloseException) {
                            if(!checkConnectionIsAlive()) {
                                createNewConnection("publish");
                            }
                        }

                        // Confirm mode is set on every pass, because a channel created after a
                        // reconnect starts without it.
                        channel.confirmSelect();
                        while (true) {
                            Util.LOGD(tag,"----start run chanel in publishThread----------:"+ queue.size());
                            // Blocks until a pair is queued; an interrupt throws
                            // InterruptedException, which ends the thread.
                            message = queue.takeFirst();
                            try {
                                // A pair with an empty key or body is logged and discarded, not
                                // requeued.
                                if (message != null && !TextUtils.isEmpty(message[0]) && !TextUtils.isEmpty(message[1])) {
                                    channel.basicPublish(EXCHANGE_NAME, message[0], null, message[1].getBytes());

                                    Util.LOGD(tag, "[s] key:" + message[0] + " msg:" + message[1]);
                                } else {
                                    Util.LOGD(tag, "[e] error msg");
                                }
                                // Throws if the broker nacks or the channel fails. The pair is
                                // then pushed back to the front, and the outer handler waits
                                // TIME_RETRY before trying again.
                                channel.waitForConfirmsOrDie();
                            } catch (Exception e1) {
                                // put the message back so it is sent again after reconnecting
                                queue.putFirst(message);
                                throw e1;
                            }
                        }
                    } catch (InterruptedException ie) {
                        break;
                    } catch (Exception e1) {
                        Util.LOGD(tag, "Connection broken: " + e1.getClass().getName());
                        isErrorAlreadyCloseException = true;
                        try {
                            Thread.sleep(TIME_RETRY);
                        } catch (InterruptedException sleepException) {
                            break;
                        }
                    }
                }
            }
        });
        publishThread.start();
    }

    public void setHandlerSubcribe(Handler handlerSubscribe) {
        this.handlerSubcribe = handlerSubscribe;
    }

    public void clearSubscribe() {
        // Interrupting ends the subscribe thread through its InterruptedException branch. The
        // consumer field is left as is, so a later subscribe reuses it.
        if (subscribeThread != null && subscribeThread.isAlive()) {
            subscribeThread.interrupt();
        }
    }

    public void setPassengerId(String passengerId) {
        this.passengerId = passengerId;
    }
    private void  showLoading(String str){
        // A dialog made for an earlier activity can't show in this one.
        if (pgDialog == null || pgDialog.getOwnerActivity() != context) {
            pgDialog = new ProgressDialog(context);
        }

        // An empty text falls back to the default loading string.
        if (TextUtils.isEmpty(str)) {
            pgDialog.setMessage(context.getString(R.string.txt_loading));
        } else {
            pgDialog.setMessage(str);
        }

        if (pgDialog.isShowing()) {
            pgDialog.cancel();
        }
        // Any dialog already showing is cancelled before it is re-shown. Because it can't be
        // cancelled by the user, only hideLoading removes it.
        pgDialog.setCancelable(false);
        pgDialog.show();

    }

    private void hideLoading(){
        // Runs on the init thread, so the dismiss is posted to the UI thread through the Activity;
        // a context that isn't an Activity makes the cast throw.
        if(pgDialog !=  null){
            if (pgDialog.isShowing()) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pgDialog.dismiss();
                    }
                });
            }
        }
    }
}
