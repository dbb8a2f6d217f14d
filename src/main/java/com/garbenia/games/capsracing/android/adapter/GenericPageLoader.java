/*
 * Fetches JSON list pages with Volley and feeds them into a list fragment nested inside a screen
 * fragment. getListPage must run first: it stores the base URL and the bean class that later
 * getMoreItens calls reuse. On success it installs the adapter and the list fragment into the
 * screen. getMoreItens fetches further pages and, by a dir code, prepends, appends or replaces the
 * adapter's items and moves the selection. Network and parse failures show a toast and pop the
 * activity's back stack, and updateViews shows or hides the navigation controls from the adapter's
 * flags.
 */
package com.garbenia.games.capsracing.android.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garbenia.capsracing.CapsRacingLeagueListFragment;
import com.garbenia.capsracing.Constants;
import com.garbenia.capsracing.R;
import com.garbenia.games.android.tasks.ContextAcess;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.vo.DataPage;
import com.fasterxml.jackson.jr.ob.JSON;

import java.io.IOException;

import org.json.JSONObject;

public class GenericPageLoader {

    /**
     * Only the latest request of each kind is kept, so a new call cancels the one still pending.
     */
    private Request<JSONObject> listPageRequest;
    private JsonObjectRequest moreItensRequest;
    /**
     * Source of the activity and of the shared Volley request queue.
     */
    private ContextAcess context;
    private String screenTAG;
    private String listTAG;
    private GenericListAdapter listAdapter;
    private ListFragment listView;
    private View firstBtn;
    private View lastBtn;
    private View moreUpView;
    private View moreDownView;
    private String urlBase;
    private Class beanClass;

    public GenericPageLoader(ContextAcess context,
                             String screenTAG,
                             String listTAG,
                             ListFragment listView,
                             GenericListAdapter listAdapter) {
        this.context = context;
        this.screenTAG = screenTAG;
        this.listTAG = listTAG;
        this.listView = listView;
        this.listAdapter = listAdapter;
    }

    /**
     * The URL is plain concatenation of urlBase and urlParams, so urlParams must carry any
     * separator. The JSON body sent is an empty object.
     */
    public synchronized void getListPage(String urlBase, String urlParams, final Class beanClass) {
        if(this.listPageRequest != null){
            this.listPageRequest.cancel();
        }
        this.urlBase = urlBase;
        this.beanClass = beanClass;
        String url = this.urlBase + urlParams;
        RequestQueue queue = this.context.getRequestQueue();
        JSONObject request = new JSONObject();
        JsonObjectRequest jsObjRequest =
                new JsonObjectRequest(Request.Method.GET, url, request,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Parsed with Jackson jr into beanClass, which must be a
                                    // DataPage subtype or the cast throws.
                                    DataPage bean = (DataPage) JSON.std.beanFrom(GenericPageLoader.this.beanClass, response.toString());
                                    showListPage(bean);
                                } catch (IOException e) {
                                    handlerPageError(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                handlerPageError(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                            }
                        });
        this.listPageRequest = jsObjRequest;
        queue.add(jsObjRequest);
    }

    /**
     * Maps the error code to a message. A code matching neither constant shows no toast but still
     * pops the back stack, and nothing happens at all when the activity is gone.
     */
    protected void handlerPageError(int errorCode) {
        FragmentActivity act = this.context.getActivity();
        if (act != null) {
            if (errorCode == Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND) {
                ScreenFactory.showToast(R.string.msg_0000034, act);
            } else if (errorCode == Constants.RESP_CODE_CAPS_RACING_LEAGUE_ACESS_DENIED) {
                ScreenFactory.showToast(R.string.msg_0000062, act);
            }
            FragmentManager frm = act.getSupportFragmentManager();
            if (frm != null) {
                frm.popBackStack();
            }
        }
    }

    /**
     * Relies on the urlBase and beanClass set by an earlier getListPage. The four views are kept
     * for updateViews, and dir goes on to showMoreItens: 2 last page, 1 more up, -1 more down, -2
     * first page.
     */
    public synchronized void getMoreItens(String urlParams, final Integer dir, View firstBtn, View lastBtn, View moreUpView, View moreDownView) {
        if(this.moreItensRequest != null){
            this.moreItensRequest.cancel();
        }
        this.firstBtn = firstBtn;
        this.lastBtn = lastBtn;
        this.moreUpView = moreUpView;
        this.moreDownView = moreDownView;
        RequestQueue queue = this.context.getRequestQueue();
        JSONObject request = new JSONObject();
        JsonObjectRequest jsObjRequest =
                new JsonObjectRequest(Request.Method.GET, this.urlBase + urlParams, request,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    DataPage bean = (DataPage) JSON.std.beanFrom(beanClass, response.toString());
                                    showMoreItens(bean, dir);
                                } catch (IOException e) {
                                    handlerPageError(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                handlerPageError(Constants.RESP_CODE_CAPS_RACING_LEAGUE_SERVER_NOT_RESPOND);
                            }
                        });
        this.moreItensRequest = jsObjRequest;
        queue.add(jsObjRequest);
    }

    /**
     * getFirstPage and getLastPage only delegate, so the caller's dir value alone selects the
     * handling.
     */
    public void getFirstPage(String urlParams, Integer dir, View firstBtn, View lastBtn, View moreUpView, View moreDownView) {
        getMoreItens(urlParams, dir, firstBtn, lastBtn, moreUpView, moreDownView);
    }

    public void getLastPage(String urlParams, Integer dir, View firstBtn, View lastBtn, View moreUpView, View moreDownView) {
        getMoreItens(urlParams, dir, firstBtn, lastBtn, moreUpView, moreDownView);
    }

    /**
     * Does nothing if the activity or the screen fragment is gone by the time the response
     * arrives.
     */
    private void showListPage(final DataPage bean) {
        FragmentActivity act = this.context.getActivity();
        if (act == null) {
            return;
        }
        FragmentManager frm = act.getSupportFragmentManager();
        Fragment screen = frm.findFragmentByTag(this.screenTAG);
        if (screen != null) {
            //Seta informações no adapter da lista
            this.listAdapter.setMoreItensUp(bean.getMoreItensUp());
            this.listAdapter.setMoreItensDown(bean.getMoreItensDown());
            this.listAdapter.setModelList(bean.getItensList());
            ((AttachListElements)this.listView).addListAdapter(this.listAdapter);
            ((AttachListElements)this.listView).addPageLoader(this);
            // Adding under listTAG lets showMoreItens find this fragment again in the screen's
            // child manager.
            FragmentTransaction ft = screen.getChildFragmentManager().beginTransaction();
            ft.replace(R.id.itemselectview_list, this.listView, this.listTAG).commit();
        }
    }

    private void showMoreItens(final DataPage bean, final Integer dir) {
        FragmentActivity act = this.context.getActivity();
        if (act == null) {
            return;
        }
        FragmentManager frm = act.getSupportFragmentManager();
        Fragment screen = frm.findFragmentByTag(this.screenTAG);
        if (screen != null) {
            frm = screen.getChildFragmentManager();
            // The list fragment is looked up again by tag and its adapter read from it; it must be
            // a CapsRacingLeagueListFragment for this cast to succeed.
            CapsRacingLeagueListFragment listView = (CapsRacingLeagueListFragment) frm.findFragmentByTag(this.listTAG);
            if (listView != null) {
                GenericListAdapter listAdapter = (GenericListAdapter) listView.getListAdapter();
                // 2: last page, 1: more items up, -1: more items down, -2: first page
                if (dir.intValue() == 2) {
                    //Seta informações no adapter da lista
                    listAdapter.setMoreItensUp(bean.getMoreItensUp());
                    listAdapter.setMoreItensDown(bean.getMoreItensDown());
                    listAdapter.showLastPage(bean.getItensList());
                    // Scrolls to the final row once the window holds the last page.
                    listView.setSelection(listAdapter.getCount() - 1);
                } else if (dir.intValue() == 1) {
                    // Only moreItensUp comes from the response; moreItensDown can still be raised
                    // by trimming inside showMoreItensUp.
                    listAdapter.setMoreItensUp(bean.getMoreItensUp());
                    listAdapter.showMoreItensUp(bean.getItensList());
                } else if (dir.intValue() == -1) {
                    // Only moreItensDown comes from the response; moreItensUp can still be raised
                    // by trimming inside showMoreItensDown.
                    listAdapter.setMoreItensDown(bean.getMoreItensDown());
                    listAdapter.showMoreItensDown(bean.getItensList());
                } else if (dir.intValue() == -2) {
                    //Seta informações no adapter da lista
                    listAdapter.setMoreItensUp(bean.getMoreItensUp());
                    listAdapter.setMoreItensDown(bean.getMoreItensDown());
                    listAdapter.showFirstPage(bean.getItensList());
                    listView.setSelection(0);
                }
            }
        }
    }

    /**
     * Each more view, when its flag is set, shows its label and button and hides its spinner;
     * otherwise the whole view is gone. The first and last buttons turn invisible rather than
     * gone, so they keep their space. The spinner beside each of them in the same parent is hidden
     * either way. Views not yet passed to getMoreItens are null and skipped.
     */
    public void updateViews() {
        View v = this.moreUpView;
        if(v!=null) {
            if (listAdapter.hasMoreItensUp()) {
                TextView txt = (TextView) v.findViewById(R.id.textMore);
                txt.setVisibility(View.VISIBLE);
                View btnMore = v.findViewById(R.id.btnMore);
                btnMore.setVisibility(View.VISIBLE);
                View progressBarMoreItens = v.findViewById(R.id.progressBarMoreItens);
                progressBarMoreItens.setVisibility(View.GONE);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }

        v = this.moreDownView;
        if(v!=null) {
            if (listAdapter.hasMoreItensDown() && this.moreDownView!=null) {
                TextView txt = (TextView) v.findViewById(R.id.textMore);
                txt.setVisibility(View.VISIBLE);
                View btnMore = v.findViewById(R.id.btnMore);
                btnMore.setVisibility(View.VISIBLE);
                View progressBarMoreItens = v.findViewById(R.id.progressBarMoreItens);
                progressBarMoreItens.setVisibility(View.GONE);
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }

        v = this.firstBtn;
        if(v != null) {
            if (listAdapter.hasMoreItensUp()) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
            ((View) v.getParent()).findViewById(R.id.progressBarFirstBtn).setVisibility(View.INVISIBLE);
        }

        v = this.lastBtn;
        if(v != null) {
            if(listAdapter.hasMoreItensDown()) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.INVISIBLE);
            }
            ((View) v.getParent()).findViewById(R.id.progressBarLastBtn).setVisibility(View.INVISIBLE);
        }
    }
}
