/*
 * Shows a pull-to-refresh, load-more list of questions fetched from the server, and opens either a
 * question's detail screen or the ask screen. loadData starts the first refresh after a short
 * delay, and onRefresh and onActivityResult reload the first page. onLoadMore fetches the next
 * page, using the id of the last loaded question as max_id. The questions list is the one handed
 * to QuestionAdapter and read by the item click handler, so each change to it is followed by
 * adapter.notifyDataChanged. hasMore is derived from the size of the last page and gates both the
 * layout's load-more state and onLoadMore.
 */
package com.soltebex.njglyyBoneSurgery_doctor.question.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.eeesys.fast.gofast.base.BaseApplication;
import com.eeesys.fast.gofast.http.HttpHelper;
import com.eeesys.fast.gofast.http.callback.RequestCallback;
import com.eeesys.fast.gofast.http.result.ResponseResult;
import com.eeesys.fast.gofast.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.soltebex.njglyyBoneSurgery_doctor.R;
import com.soltebex.njglyyBoneSurgery_doctor.common.activity.BaseActivity;
import com.soltebex.njglyyBoneSurgery_doctor.common.util.LogUtils;
import com.soltebex.njglyyBoneSurgery_doctor.common.model.Param;
import com.soltebex.njglyyBoneSurgery_doctor.common.view.RecyclerView.adapter.BaseRecyclerAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.common.view.RecyclerView.view.LoadSwipeRefreshLayout;
import com.soltebex.njglyyBoneSurgery_doctor.question.adapter.QuestionAdapter;
import com.soltebex.njglyyBoneSurgery_doctor.question.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线回复--问题列表
 */
public class QuestionActivity extends BaseActivity {

    private LoadSwipeRefreshLayout refreshLayout;
    private QuestionAdapter adapter;
    /**
     * The same list object is given to QuestionAdapter and indexed by the item click handler; it
     * is cleared and appended to in place.
     */
    private List<Question> questions = new ArrayList<>();
    /**
     * Becomes false once a page comes back with fewer than 20 items.
     */
    private boolean hasMore = true;
    /**
     * The page number is only compared with startPage, to tell a refresh from a load-more; it is
     * never sent to the server.
     */
    private final int startPage = 1;

    /**
     * page == startPage means refresh: replace the list and stop the refresh spinner. Any other
     * value means append: keep the list and stop the load-more footer.
     */
    private void loadQuestions(final int page) {
        Param param = new Param("http://api.service.example:18088/v2/quest/quests");
        param.setIsShowLoading(false);
        param.setShowToast(false);
        param.removeToken();
        // For a load-more the cursor is the id of the last item: with ids 50 down to 31 loaded,
        // max_id=31 is sent. On an empty list no cursor is added, so the request is the same as a
        // refresh, but its result is still appended.
        if (page != startPage && questions.size() > 0) {
            param.addRequestParams("max_id", questions.get(questions.size() - 1).getId());
        }
        HttpHelper.request(this, param, new RequestCallback() {
            @Override
            public void onSuccess(ResponseResult result) {
                LogUtils.logError(result.getResult());
                List<Question> newQuestions = result.getList("quests", new TypeToken<List<Question>>() {
                });
                if (page == startPage) {
                    questions.clear();
                }
                // A full page is taken to be 20 items: 20 returned keeps load-more enabled, while
                // 19 or fewer turns it off.
                hasMore = newQuestions.size() >= 20;
                refreshLayout.setCanLoadMore(hasMore);
                questions.addAll(newQuestions);
                adapter.notifyDataChanged();
                // The list is updated at once, but the spinner or footer is stopped 700 ms later.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (page == startPage) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            refreshLayout.setLoading(false);
                        }
                    }
                }, 700);
            }

            @Override
            public void onError(Throwable ex, boolean isNetError, boolean isServerError) {
                if (page == startPage) {
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setLoading(false);
                }
            }

            @Override
            public void onFailure(ResponseResult result) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (page == startPage) {
                            ToastUtils.show(QuestionActivity.this, "刷新失败，请稍后再试！");
                            refreshLayout.setRefreshing(false);
                        } else {
                            ToastUtils.show(QuestionActivity.this, "加载失败，请稍后再试！");
                            refreshLayout.setLoading(false);
                        }
                    }
                }, 700);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_question;
    }

    @Override
    public void initView() {
        refreshLayout = (LoadSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // The right toolbar image opens AskQuestionActivity for a result, using request code 11.
        rightImage.setImageDrawable(ContextCompat.getDrawable(BaseApplication.context, R.mipmap.ic_edit));
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(QuestionActivity.this, AskQuestionActivity.class), 11);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        adapter = new QuestionAdapter(R.layout.item_question, questions);
        refreshLayout.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(QuestionActivity.this, QuestionDetailActivity.class);
                // The whole Question goes as an extra under "key_1", which QuestionDetailActivity
                // reads back as a Serializable; position indexes the shared questions list.
                intent.putExtra("key_1", questions.get(position));
                startActivity(intent);
            }
        });
        refreshLayout.setOnLoadRefreshListener(new LoadSwipeRefreshLayout.OnLoadRefreshListener() {
            @Override
            public void onRefresh() {
                loadQuestions(startPage);
            }

            @Override
            public void onLoadMore() {
                // No request is made when the last page was short. startPage + 1 only marks the
                // call as a load-more, because max_id does the actual paging.
                if (hasMore) {
                    loadQuestions(startPage + 1);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // 200 ms after loadData, the refresh spinner is turned on here, since this load does not
        // come from a swipe, and then the first page is requested.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadQuestions(startPage);
            }
        }, 200);
    }

    @Override
    protected void initWidgets() {
        titleText.setText("在线解答");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode. AskQuestionActivity sets 11 after a
        // successful post, and the reload replaces the list with the first page.
        if (resultCode == 11) {
            Log.e("refresh", "refresh");
            loadQuestions(startPage);
        }
    }
}
