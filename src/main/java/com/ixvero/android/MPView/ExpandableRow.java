package com.ixvero.android.MPView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.android.Models.FAQData;

/**
 * One FAQ row of ExpandableList: the question, and under it the answer, which opens and closes.
 * A tap on the question asks the list to open (notifySelected) or close (notifyUnSelected) the
 * row; the list then calls showTextContent or hideTextContent, and the row reports the end of the
 * animation through notifyShowTextFinish or notifyHideTextFinish. A row of mNoTitleType has no
 * question and always shows its answer.
 */
public class ExpandableRow extends LinearLayout {

    public static final int mNoTitleType = 0;
    public static final int mTitleType = 1;
    /** True while a row opens or closes. */
    public static boolean isScrolling;

    private static final long DURATION = 300;

    public int mPosition;
    public Runnable notifySelected;
    public Runnable notifyUnSelected;
    public Runnable notifyShowTextFinish;
    public Runnable notifyHideTextFinish;

    private TextView mQuestionTxt;
    private TextView mAnswerTxt;
    private boolean mIsOpen;

    public ExpandableRow(Context context, int widthUI) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(widthUI, LayoutParams.WRAP_CONTENT));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        mQuestionTxt = new TextView(context);
        mQuestionTxt.setTextColor(Color.BLACK);
        mQuestionTxt.setPadding(padding, padding, padding, padding);
        mQuestionTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isScrolling) return;
                Runnable notify = mIsOpen ? notifyUnSelected : notifySelected;
                if (notify != null) notify.run();
            }
        });
        addView(mQuestionTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mAnswerTxt = new TextView(context);
        mAnswerTxt.setTextColor(Color.DKGRAY);
        mAnswerTxt.setPadding(padding, 0, padding, padding);
        mAnswerTxt.setVisibility(GONE);
        addView(mAnswerTxt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTypeStyle(int type) {
        boolean noTitle = type == mNoTitleType;
        mQuestionTxt.setVisibility(noTitle ? GONE : VISIBLE);
        mAnswerTxt.setVisibility(noTitle || mIsOpen ? VISIBLE : GONE);
    }

    public void setData(FAQData data) {
        mQuestionTxt.setText(data.Question);
        mAnswerTxt.setText(data.Answer);
    }

    /**
     * Opens the answer to its text's height, or to height if that is more, so the open row can
     * fill the screen below it.
     */
    public void showTextContent(int height) {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        mAnswerTxt.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int target = Math.max(mAnswerTxt.getMeasuredHeight(), height);
        mIsOpen = true;
        mAnswerTxt.setVisibility(VISIBLE);
        animateAnswer(0, target, notifyShowTextFinish);
    }

    public void hideTextContent() {
        mIsOpen = false;
        animateAnswer(mAnswerTxt.getHeight(), 0, notifyHideTextFinish);
    }

    private void animateAnswer(int from, final int to, final Runnable onFinish) {
        isScrolling = true;
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = mAnswerTxt.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                mAnswerTxt.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (to == 0) mAnswerTxt.setVisibility(GONE);
                isScrolling = false;
                if (onFinish != null) onFinish.run();
            }
        });
        animator.start();
    }
}
