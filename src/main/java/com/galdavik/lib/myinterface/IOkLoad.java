/*
 * Contract for paged loading: refresh and load-more outcomes, reading and setting the page number,
 * and teardown.
 */
package com.galdavik.lib.myinterface;

public interface IOkLoad {
    void okRefresh();

    void okLoadMore(boolean isEmpty);

    void failLoadMore();

    int getPage();

    void setPage(int page);

    void onDestroy();
}
