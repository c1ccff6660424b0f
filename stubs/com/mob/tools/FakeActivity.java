/* Stand-in for the host framework's tools library: a page that a real Activity, PageActivity, hosts. */
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class FakeActivity {
    private static final String PAGE_ID = "page_id";
    private static final HashMap<Integer, FakeActivity> PAGES = new HashMap<>();
    private static int lastPageId;

    protected Activity activity;

    public void onCreate() {
    }

    public void finish() {
        activity.finish();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Starts a PageActivity that hosts this page. */
    public void show(Context context, Intent intent) {
        Intent host = intent == null ? new Intent() : intent;
        host.setClass(context, PageActivity.class);
        host.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        synchronized (PAGES) {
            PAGES.put(++lastPageId, this);
            host.putExtra(PAGE_ID, lastPageId);
        }
        context.startActivity(host);
    }

    public static class PageActivity extends Activity {
        private FakeActivity page;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            synchronized (PAGES) {
                page = PAGES.remove(getIntent().getIntExtra(PAGE_ID, 0));
            }
            page.activity = this;
            page.onCreate();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
}
