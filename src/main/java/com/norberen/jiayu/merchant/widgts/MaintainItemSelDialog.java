/*
 * Shows a title-less dialog that lists maintenance items, each with a checkbox, and tracks the ids
 * of the checked rows. On confirm it turns that selection into a comma-joined id string and a name
 * string, calls the caller's callback, and closes. The context must be an Activity because it is
 * cast for its layout inflater. The caller constructs the dialog, calls getInstance to show it,
 * and reads getIds and getItemNames, which are already filled in when addDismiss runs.
 */
package com.norberen.jiayu.merchant.widgts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norberen.jiayu.activity.data_model.MaintainItem;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.List;

public class MaintainItemSelDialog implements View.OnClickListener {

    Dialog dialog;
    Context context;
    OnAddDismiss addDismiss;
    public interface OnAddDismiss{
        public void addDismiss();
    }

    List<MaintainItem> itemList = new ArrayList<>();
    /**
     * Ids of the checked rows, in the order they were checked; the confirm handler reads them in
     * this order.
     */
    List<String> selectIdList = new ArrayList<String>();
    /**
     * Hand-off slot: getView writes the row index here, and the checkbox listener built right
     * after copies it into its own field.
     */
    int position = 0;
    /**
     * Rebuilt only on confirm, so after a cancel it still holds the last confirmed result.
     */
    String ids="";
    /**
     * Every name is prefixed with "、", so a non-empty value always starts with a separator.
     */
    String itemNames="";

    public MaintainItemSelDialog(Context context, List<MaintainItem> itemList, OnAddDismiss addDismiss) {
        this.context = context;
        this.itemList = itemList;
        this.addDismiss = addDismiss;
    }

    /**
     * Builds a new dialog on every call and starts with nothing checked, but ids and itemNames
     * keep their previous values until the next confirm.
     */
    public void getInstance(){
        selectIdList.clear();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.add_maintain_recorditem_dialog, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_addMainDialog);
        listView.setDivider(null);
        Button btConfirm = (Button) view.findViewById(R.id.bt_addMainConfirm);
        Button btCancel = (Button) view.findViewById(R.id.bt_addMainCancel);
        btConfirm.setOnClickListener(this);
        btCancel.setOnClickListener(this);
        listView.setAdapter(new LVAdapter());
        dialog.setContentView(view);
        dialog.show();
    }

    public String getIds(){
        return ids;
    }

    /**
     * For example, selecting A then B stores "、A、B", and this returns "A、B".
     */
    public String getItemNames(){
        // strip the leading separator; nothing to strip when no item was selected
        return itemNames.isEmpty() ? itemNames : itemNames.substring(1);
    }

    public class LVAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The anonymous listener below reads this field when it is created, so each row's
            // listener keeps the index of its own row.
            MaintainItemSelDialog.this.position = position;
            // A new row view is inflated every time and convertView is ignored, so no row inherits
            // another row's checkbox or listener.
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.add_mian_dialog_listview, null);
            TextView textView = (TextView) view.findViewById(R.id.tv_AMLText);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_AMLCheckBox);
            textView.setText(itemList.get(position).getName());
            // The checked state is restored before the listener is attached, so redrawing a
            // checked row does not add its id a second time.
            checkBox.setChecked(selectIdList.contains(itemList.get(position).getId()));
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                int p = MaintainItemSelDialog.this.position;
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked){
                        // Adds or removes by id value, so the selection survives the rows being
                        // recreated while scrolling.
                        selectIdList.add(itemList.get(p).getId());
                    }else {
                        selectIdList.remove(itemList.get(p).getId());
                    }
                }
            });
            return view;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.bt_addMainConfirm:
                // Resets both strings so each confirm reflects only the current selection.
                ids = "";
                itemNames = "";

                // The output follows check order; for example, checking ids "3" then "7" gives
                // "3,7".
                for(String i:selectIdList){
                    // Looks up the item whose id matches the selected id.
                    for(MaintainItem item : itemList){
                        // A selected id with no matching item still goes into ids but adds no
                        // name.
                        if(i.equals(item.getId())){
                            itemNames += "、" + item.getName();
                            break;
                        }
                    }
                    // A comma goes only between ids: "3", then "3,7".
                    if(!ids.equals("")){
                        ids = ids + "," + i;
                    }else {
                        ids = ids + i;
                    }
                }
                // The callback runs after both strings are built, so it can read them.
                addDismiss.addDismiss();
                dialog.dismiss();
                break;

            case R.id.bt_addMainCancel:
                dialog.dismiss();
                break;

        }


    }
}
