/*
 * Holds a centred grey TextView that serves as the list footer and maps its three states to text
 * and visibility. Loading and TheEnd show a message, and Idle hides the view.
 */
package com.telsano.naerguang.view.zlistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * Footer of AutoLoadListView: a line of text that shows whether more items are loading or there
 * are none left.
 */
public class LoadingFooter {
    private TextView footerView;
    /**
     * Starts Idle, which matches the text and visibility that the constructor applies.
     */
    private State state = State.Idle;

    public LoadingFooter(Context context) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView = new TextView(context);
        // AbsListView.LayoutParams are used because the view is placed in a list as a footer,
        // filling its width.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footerView.setTextColor(0xFF999999);
        footerView.setPadding(pad, pad, pad, pad);
        // Applies Idle's empty text and GONE visibility, since the field's default alone sets no
        // view state.
        setState(State.Idle);
    }

    public View getView() {
        return footerView;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        // Idle falls to the default branch, and GONE means the hidden footer takes no room at the
        // end of the list.
        switch (state) {
            case Loading:
                footerView.setText("加载中…");
                footerView.setVisibility(View.VISIBLE);
                break;
            case TheEnd:
                footerView.setText("没有更多了");
                footerView.setVisibility(View.VISIBLE);
                break;
            default:
                footerView.setText("");
                footerView.setVisibility(View.GONE);
                break;
        }
    }

    public enum State {
        Idle, Loading, TheEnd
    }
}
