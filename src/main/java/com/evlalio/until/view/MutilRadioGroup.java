package com.evlalio.until.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons may sit inside nested layouts (for example rows of three
 * buttons in horizontal LinearLayouts). A plain RadioGroup only keeps its direct RadioButton
 * children exclusive; this one keeps every RadioButton below it exclusive, reports changes to
 * its OnCheckedChangeListener and gives the text of the checked button.
 */
public class MutilRadioGroup extends RadioGroup {

    private OnCheckedChangeListener mListener;
    /** Id of the checked nested RadioButton, or View.NO_ID. */
    private int mNestedCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange = false;

    private final CompoundButton.OnCheckedChangeListener mChildListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mProtectFromCheckedChange) {
                        return;
                    }
                    if (!isChecked) {
                        if (buttonView.getId() == mNestedCheckedId) {
                            mNestedCheckedId = View.NO_ID;
                        }
                        return;
                    }
                    setNestedChecked(buttonView.getId());
                }
            };

    private final OnCheckedChangeListener mDirectListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!mProtectFromCheckedChange && checkedId != View.NO_ID
                    && mNestedCheckedId != View.NO_ID) {
                View nested = findViewById(mNestedCheckedId);
                mNestedCheckedId = View.NO_ID;
                if (nested instanceof RadioButton) {
                    mProtectFromCheckedChange = true;
                    ((RadioButton) nested).setChecked(false);
                    mProtectFromCheckedChange = false;
                }
            }
            if (mListener != null) {
                mListener.onCheckedChanged(group, checkedId);
            }
        }
    };

    private final OnHierarchyChangeListener mRowListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            hookNested(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    };

    public MutilRadioGroup(Context context) {
        super(context);
        super.setOnCheckedChangeListener(mDirectListener);
    }

    public MutilRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(mDirectListener);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Direct RadioButton children are handled by RadioGroup itself.
        if (!(child instanceof RadioButton)) {
            hookNested(child);
        }
    }

    private void hookNested(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildListener);
            if (button.isChecked()) {
                setNestedChecked(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Buttons added to a row after the row joined the group are hooked too.
            group.setOnHierarchyChangeListener(mRowListener);
            for (int i = 0; i < group.getChildCount(); i++) {
                hookNested(group.getChildAt(i));
            }
        }
    }

    private void setNestedChecked(int id) {
        mProtectFromCheckedChange = true;
        uncheckOthers(this, id);
        mProtectFromCheckedChange = false;
        mNestedCheckedId = id;
        if (mListener != null) {
            mListener.onCheckedChanged(this, id);
        }
    }

    private void uncheckOthers(ViewGroup group, int keepId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() != keepId && ((RadioButton) child).isChecked()) {
                    ((RadioButton) child).setChecked(false);
                }
            } else if (child instanceof ViewGroup) {
                uncheckOthers((ViewGroup) child, keepId);
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // RadioGroup reports its direct RadioButton children to mDirectListener, set once in the
        // constructors, which passes them on to this listener.
        mListener = listener;
    }

    @Override
    public void check(int id) {
        View view = id == View.NO_ID ? null : findViewById(id);
        if (view instanceof RadioButton && view.getParent() != this) {
            ((RadioButton) view).setChecked(true);
        } else {
            super.check(id);
        }
    }

    @Override
    public void clearCheck() {
        mProtectFromCheckedChange = true;
        uncheckOthers(this, View.NO_ID);
        mProtectFromCheckedChange = false;
        mNestedCheckedId = View.NO_ID;
        super.clearCheck();
    }

    @Override
    public int getCheckedRadioButtonId() {
        if (mNestedCheckedId != View.NO_ID) {
            return mNestedCheckedId;
        }
        return super.getCheckedRadioButtonId();
    }

    /**
     * @return the text of the checked RadioButton anywhere below this group, or "" when none is
     * checked (the forms read it as a value that is always there).
     */
    public String getCheckedRadioButtonText() {
        RadioButton checked = findChecked(this);
        if (checked == null || checked.getText() == null) {
            return "";
        }
        return checked.getText().toString();
    }

    private RadioButton findChecked(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (((RadioButton) child).isChecked()) {
                    return (RadioButton) child;
                }
            } else if (child instanceof ViewGroup) {
                RadioButton found = findChecked((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
