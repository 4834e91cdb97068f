/*
 * Shows the fields of one facility record as a two-column list of labels and values. onCreate
 * reads the int extra "deviceType" and deserializes the model object stored under the matching
 * key. It then fills leftList with labels and rightList with the object's values, one pair at a
 * time. MyAdapter reads both lists at the same position to build each row. The "isBottom" extra
 * only changes the animation used when the screen is left.
 */
package com.belrevan.sw;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevan.sw.model.Architecture;
import com.belrevan.sw.model.Gates;
import com.belrevan.sw.model.Manhole;
import com.belrevan.sw.model.Pipe;
import com.belrevan.sw.model.Sense;
import com.belrevan.sw.ui.TitleActivity;

import java.util.ArrayList;
import java.util.List;

public class DetailListActivity extends TitleActivity {
    ListView listView;
    /**
     * leftList holds the labels and rightList the values; they are appended in pairs and must stay
     * the same length, because MyAdapter takes its count from leftList but also reads rightList at
     * every position.
     */
    List<String> leftList, rightList;
    /**
     * Read from the intent in onCreate; when true, onBackPressed swaps in the activity_close exit
     * animation.
     */
    boolean isBottom = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_list);
        showBackwardView(R.string.text_back, true);
        showForwardView(R.string.text_save, false);
        listView = findViewById(R.id.listView);
        Bundle bundle = getIntent().getExtras();
        leftList = new ArrayList<>();
        rightList = new ArrayList<>();
        // getInt returns 0 when the extra is missing, so no branch below matches, both lists stay
        // empty and no adapter is attached.
        int deviceType = bundle.getInt("deviceType");
        isBottom = bundle.getBoolean("isBottom",false);
        if(deviceType == 1){
            setTitle("建筑详情");
            // Each branch reads its object under its own key ("archi", "sen", "man", "gate",
            // "pipe"), so the sender must pair the key with the matching deviceType number.
            Architecture archi = (Architecture) bundle.getSerializable("archi");
            leftList.add("类别");
            rightList.add(archi.getType());
            leftList.add("名称");
            rightList.add(archi.getName());
            leftList.add("编号");
            rightList.add(archi.getSno());
            leftList.add("年份");
            rightList.add(archi.getYear());
            leftList.add("规格");
            rightList.add(archi.getSpec());
            leftList.add("寿命");
            rightList.add(archi.getAge());
            leftList.add("责任");
            rightList.add(archi.getPersonLiable());
            leftList.add("部门");
            rightList.add(archi.getDepartment());
            leftList.add("备注");
            rightList.add(archi.getRemarks());
        }else if(deviceType == 2){
            setTitle("传感详情");
            Sense sen = (Sense) bundle.getSerializable("sen");
            leftList.add("类别");
            rightList.add(sen.getType());
            leftList.add("名称");
            rightList.add(sen.getName());
            leftList.add("编号");
            rightList.add(sen.getSno());
            leftList.add("年份");
            rightList.add(sen.getYear());
            leftList.add("规格");
            rightList.add(sen.getSpec());
            leftList.add("材质");
            rightList.add(sen.getQuality());
            leftList.add("寿命");
            rightList.add(sen.getAge());
            leftList.add("责任");
            rightList.add(sen.getPersonLiable());
            leftList.add("部门");
            rightList.add(sen.getDepartment());
            leftList.add("备注");
            rightList.add(sen.getRemarks());
        }else if(deviceType == 3){
            setTitle("井盖详情");
            // Manhole rows add depth, protection, ladder and shape, so this branch produces 13
            // rows against 9 for Architecture.
            Manhole man = (Manhole) bundle.getSerializable("man");
            leftList.add("类别");
            rightList.add(man.getType());
            leftList.add("名称");
            rightList.add(man.getName());
            leftList.add("编号");
            rightList.add(man.getSno());
            leftList.add("年份");
            rightList.add(man.getYear());
            leftList.add("规格");
            rightList.add(man.getSpec());
            leftList.add("井深");
            rightList.add(man.getDepth());
            leftList.add("防护");
            rightList.add(man.getProtect());
            leftList.add("爬梯");
            rightList.add(man.getLadder());
            leftList.add("寿命");
            rightList.add(man.getAge());
            leftList.add("材质");
            rightList.add(man.getQuality());
            leftList.add("形状");
            rightList.add(man.getShape());
            leftList.add("责任");
            rightList.add(man.getPersonLiable());
            leftList.add("部门");
            rightList.add(man.getDepartment());
            leftList.add("备注");
            rightList.add(man.getRemarks());
        }else if(deviceType == 4){
            setTitle("涵闸详情");
            Gates gate = (Gates) bundle.getSerializable("gate");
            leftList.add("类别");
            rightList.add(gate.getType());
            leftList.add("名称");
            rightList.add(gate.getName());
            leftList.add("编号");
            rightList.add(gate.getSno());
            leftList.add("年份");
            rightList.add(gate.getYear());
            leftList.add("规格");
            rightList.add(gate.getSpec());
            leftList.add("寿命");
            rightList.add(gate.getAge());
            leftList.add("责任");
            rightList.add(gate.getPersonLiable());
            leftList.add("部门");
            rightList.add(gate.getDepartment());
            leftList.add("备注");
            rightList.add(gate.getRemarks());
        }else if(deviceType == 5){
            setTitle("管网详情");
            // The Pipe branch adds depth, altitude and thickness, for 13 rows.
            Pipe pipe = (Pipe)bundle.getSerializable("pipe");
            leftList.add("类别");
            rightList.add(pipe.getType());
            leftList.add("名称");
            rightList.add(pipe.getName());
            leftList.add("编号");
            rightList.add(pipe.getSno());
            leftList.add("年份");
            rightList.add(pipe.getYear());
            leftList.add("规格");
            rightList.add(pipe.getSpec());
            leftList.add("埋深");
            rightList.add(pipe.getDepth());
            leftList.add("高程");
            rightList.add(pipe.getAltitude());
            leftList.add("壁厚");
            rightList.add(pipe.getThickness());
            leftList.add("寿命");
            rightList.add(pipe.getAge());
            leftList.add("材质");
            rightList.add(pipe.getQuality());
            leftList.add("责任");
            rightList.add(pipe.getPersonLiable());
            leftList.add("部门");
            rightList.add(pipe.getDepartment());
            leftList.add("备注");
            rightList.add(pipe.getRemarks());
        }
        // Both lists are created in onCreate, so the null test never fails; in practice the size
        // test is what leaves the ListView without an adapter for an unknown deviceType.
        if(leftList!=null&&leftList.size()>0) {
            listView.setAdapter(new MyAdapter(this));
        }
    }
    @Override
    protected void onBackward(View backwardView) {
        super.onBackward(backwardView);
        // onBackPressed already finishes the activity through super and applies the animation;
        // finish() is then called on an activity that is already finishing.
        onBackPressed();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that this exit animation replaces the default one;
        // the enter animation 0 means the screen underneath gets none.
        if(isBottom) {
            overridePendingTransition(R.anim.activity_close, 0);
        }
    }

    @Override
    protected void onForward(View forwardView) {
        super.onForward(forwardView);
    }

    /**
     * Caches a row's two TextViews in the row's tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
        TextView textleft, textright;
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return leftList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are built straight from the two lists in getView, so no item object is returned
            // here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because rows never move once the lists are
            // filled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means there is no row to recycle. The row is inflated against
            // parent with attachToRoot false, because the ListView adds it itself.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.detail_list_item, parent, false);
                holder = new ViewHolder();
                holder.textleft = convertView.findViewById(R.id.textleft);
                holder.textright = convertView.findViewById(R.id.textright);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For example, with deviceType 3, position 5 shows the label "井深" next to the value of
            // man.getDepth().
            holder.textleft.setText((leftList.get(position)));
            holder.textright.setText(rightList.get(position));
            return convertView;
        }
    }
}
