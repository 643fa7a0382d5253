package vn.galvevik.common.json;

import java.util.ArrayList;

/**
 * One page of the route history. hasMore, pagingNo and itemsPerPage are kept as strings.
 */
public class RouteHistoryJson {
    public String pagingNo;
    public String hasMore;
    public String itemsPerPage;
    public ArrayList<RouteInfo> arrRoute;
}
