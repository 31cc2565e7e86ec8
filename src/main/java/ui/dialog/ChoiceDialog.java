/*
 * Builds a themed dialog that shows either a message or a single-choice list, with up to two
 * buttons. Builder setters only store values and return the builder for chaining; create then
 * inflates dialog_listshow, fills in the title, buttons and body, and wires listeners to the new
 * dialog. Whether an OK button is set decides which of the two button rows stays visible, and a
 * set message wins over a set item list.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selnelor.cameralib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoiceDialog extends Dialog
{
    public ChoiceDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public static class Builder
    {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private AdapterView.OnItemClickListener itemListener;
        private CharSequence[] items;
        /**
         * OnClickListener here resolves to DialogInterface.OnClickListener, inherited through
         * Dialog; it receives the dialog and the button constant, and nothing here dismisses the
         * dialog for it.
         */
        private OnClickListener positiveButtonClickListener, negativeButtonClickListener;// 两个按钮的监听事件
        /**
         * -1 matches no list index, so by default no row gets the selection icon; an index past
         * the last item likewise marks nothing.
         */
        private int selectedIndex = -1;
        private boolean hasPositiveButton = false;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message)
        {
            // Resolved at once from the builder's context and stored as a plain String, the same
            // as the String overload.
            this.message = context.getText(message).toString();
            return this;
        }

        public Builder setTitle(int title)
        {
            this.title = context.getText(title).toString();
            return this;
        }

        public Builder setSelectedIndex(int selectIndex)
        {
            this.selectedIndex = selectIndex;
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

        public Builder setItems(CharSequence[] items, AdapterView.OnItemClickListener listener)
        {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        public Builder setCustomView(View view)
        {
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, OnClickListener listener)
        {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, OnClickListener listener)
        {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;

            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, OnClickListener listener)
        {
            this.negativeButtonText = context.getText(negativeButtonText).toString();
            this.negativeButtonClickListener = listener;

            return this;
        }

        public ChoiceDialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService("layout_inflater");

            // Declared final so the anonymous click listeners below can capture it and hand it to
            // the caller's listeners.
            final ChoiceDialog dialog = new ChoiceDialog(context,
                    R.style.Dialog);

            // inflate the layout
            View layout = inflater.inflate(R.layout.dialog_listshow, null);

            dialog.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the title
            ((TextView)layout.findViewById(R.id.tvDialogTitle)).setText(title);
            // set the confirm button
            if(positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.btnDialogOK01))
                        .setText(positiveButtonText);
                // Without a listener the OK button still gets its text, but no click handler is
                // attached here.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.btnDialogOK01))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
                // The negative button lookup and the row visibility below both read this flag.
                hasPositiveButton = true;
            }
            if(negativeButtonText != null){
                Button cacelButton;

                // Cancel text goes to btnCancel02 when an OK button exists and to btnCancel01
                // otherwise, paired with the row choice below; e.g. only setNegativeButton gives a
                // single cancel button.
                if(hasPositiveButton){
                    cacelButton=  layout.findViewById(R.id.btnCancel02);
                }
                else{
                    cacelButton = layout.findViewById(R.id.btnCancel01);
                }
                cacelButton.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cacelButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            }
            // hasPositiveButton alone picks the row: onlyonebutton is hidden when OK is set and
            // twobutton otherwise, so with no buttons set at all the one-button row still shows.
            if(hasPositiveButton)
                layout.findViewById(R.id.onlyonebutton).setVisibility(View.GONE);
            else{
                layout.findViewById(R.id.twobutton).setVisibility(View.GONE);
            }

            // A non-null message wins and the list is hidden even if items were also given; with
            // neither set, no branch runs and both views keep their layout visibility.
            if (message != null) {
                ((TextView)layout.findViewById(R.id.tvDialogMessage)).setText(message);
                layout.findViewById(R.id.ListView01).setVisibility(View.GONE);
            }else if(items != null){
                int count = items.length;
                layout.findViewById(R.id.tvDialogMessage).setVisibility(View.GONE);
                ListView listView = layout.findViewById(R.id.ListView01);

                ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>();

                for (int i = 0; i < count; i++) {
                    HashMap<String,Object> map =new HashMap<String,Object>();
                    // Only the row whose index equals selectedIndex gets the icon_select_2
                    // drawable id and every other row maps null; e.g. selectedIndex 2 with four
                    // items marks the third row.
                    if(selectedIndex == i)
                        map.put("ItemImage", R.drawable.icon_select_2);
                    else
                        map.put("ItemImage", null);
                    map.put("ItemTitle", items[i]);
                    listItem.add(map);
                }
                // Keys and view ids pair by position: ItemImage goes to imagelast and ItemTitle to
                // the ItemTitle view, each row laid out from list_items.
                SimpleAdapter listAdapt = new SimpleAdapter(context, listItem,
                        R.layout.list_items,
                        new String[] {"ItemImage", "ItemTitle"},
                        new int[] {R.id.imagelast, R.id.ItemTitle});

                listView.setAdapter(listAdapt);
                // Without a listener no item click handler is set, so tapping a row neither
                // reports the choice nor dismisses.
                if(itemListener != null){
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int position,
                                                long id) {
                            // The caller's listener runs first and the dialog closes after it, so
                            // the choice is reported before dismissal.
                            itemListener.onItemClick(parent, v, position, id);
                            dialog.dismiss();
                        }
                    });
                }
            }

            dialog.setContentView(layout);

            return dialog;
        }
    }
}
