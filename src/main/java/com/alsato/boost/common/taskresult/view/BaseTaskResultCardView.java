package com.alsato.boost.common.taskresult.view;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.alsato.boost.common.taskresult.model.TaskResultData;
import com.alsato.boost.prime.R;

/**
 * The base card class.
 *
 * @param <T> {@link TaskResultData}.
 */
public abstract class BaseTaskResultCardView<T extends TaskResultData> extends CardView {
    /**
     * Kept after recycle() so that bindData() can read it again through getData().
     */
    private T data;

    public BaseTaskResultCardView(Context context) {
        super(context);
    }

    /**
     * Set data in base class.
     *
     * @param data {@link TaskResultData}
     */
    public void setData(T data) {
        this.data = data;

        // Determine the card is clickable.
        if (this.data != null && this.data.clickAction != null) {
            setClickable(true);
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.bh));
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field when the click happens, so a later setData call changes
                    // which listener runs. The null checks cover data that was replaced after this
                    // listener was attached.
                    if (BaseTaskResultCardView.this.data != null && BaseTaskResultCardView.this.data.clickAction != null) {
                        BaseTaskResultCardView.this.data.clickAction.onClick(BaseTaskResultCardView.this);
                    }
                }
            });
        }
    }

    /**
     * Get data in base class.
     *
     * @return data
     */
    public T getData() {
        return data;
    }

    /**
     * Override this method to bind your data to view.
     */
    public abstract void bindData();

    /**
     * Recycle the view and release resources.
     * {@link this#data} still keep available even after recycle is called.
     */
    public abstract void recycle();
}
