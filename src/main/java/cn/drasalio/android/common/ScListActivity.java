/*
 * Provides a list-screen activity base with a normal and a multi-select mode. Item clicks and long
 * clicks are routed by the current mode to abstract hooks that subclasses implement; setModel
 * switches modes, showing or hiding the top and bottom menus and clearing the selection on return
 * to normal. Menu display and list refresh are empty hooks, and onMultiSelectStateChanged is the
 * shared notification called after each mode change and each multi-select click.
 */
package cn.drasalio.android.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.drasalio.android.basic.BasicActivity;
import cn.drasalio.android.filebrowser.TopActionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持多选
 */
public abstract class ScListActivity<E> extends BasicActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IMultiSelectable<E> {

    protected TopActionMenu mTopMenu;
    protected PopupWindow mBottomMenu;
    protected ListView mInfoList;
    protected IMultiSelectable.SelectModel mSelectModel = IMultiSelectable.SelectModel.NORMAL;
    /**
     * Created in onCreate, so the selection methods need onCreate to have run; holds no duplicates
     * when filled through addSelected.
     */
    protected List<E> mSelected;
    protected E mCurrentSelect;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelected = new ArrayList<E>();
    }

    /**
     * Falls back to mCurrentSelect when nothing is selected, so the result may be that item or
     * null.
     */
    protected E getFirstSelected() {
        if (mSelected.isEmpty()) {
            return mCurrentSelect;
        }
        else {
            return mSelected.get(0);
        }
    }

    /**
     * The select flag is not used here; this only notifies, leaving any actual selecting to
     * overriding subclasses.
     */
    protected void doSelectAll(boolean select) {
        onMultiSelectStateChanged();
    }

    protected void showTopMenu() {

    }
    
    protected void showBottomMenu() {

    }
    
    protected void hideTopMenu() {
        // Hiding either menu also drops every selected item.
        clearSelected();
        if (mTopMenu != null) {
            mTopMenu.hide();
        }
    }

    protected void onMultiSelectStateChanged() {

    }

    protected void hideBottomMenu() {
        clearSelected();
        if (mBottomMenu != null) {
            mBottomMenu.dismiss();
        }
    }

    @SuppressWarnings("unused")
    protected void refreshList() {
    }
    
    @Override
    public SelectModel getModel() {
        return mSelectModel;
    }

    @Override
    public void setModel(SelectModel model) {
        mSelectModel = model;
        // Entering NORMAL clears the selection and hides both menus; the notification below runs
        // on every call, even when the mode did not change.
        switch (mSelectModel) {
            case MULTISELECT:
                showTopMenu();
                showBottomMenu();
                break;
            case NORMAL:
                clearSelected();
                hideTopMenu();
                hideBottomMenu();
                break;
            default:
                break;
        }
        onMultiSelectStateChanged();
    }

    @Override
    public void clearSelected() {
        mSelected.clear();
    }

    @Override
    public boolean removeSelected(E selectedItem) {
        return mSelected.remove(selectedItem);
    }

    @Override
    public void addSelected(E selectedItem) {
        if(!mSelected.contains(selectedItem)) {
            mSelected.add(selectedItem);
        }
    }

    @Override
    public boolean isSelectedContains(E item) {
        return mSelected.contains(item);
    }
    
    @Override
    public List<E> getSelected(){
        // Returns the live list, so a caller's changes alter the selection directly.
        return mSelected;
    }

    /**
     * Being final, the mode routing always applies; a multi-select click notifies after the
     * subclass hook runs.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (getModel()) {
            case MULTISELECT:
                onMultiSelectItemClick(parent, view, position, id);
                onMultiSelectStateChanged();
                break;
            case NORMAL:
                onNormalItemClick(parent, view, position, id);
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-select mode the long click is not consumed, since false is returned.
        if (getModel() == SelectModel.NORMAL) {
            return onNormalItemLongClick(parent, view, position, id);
        }
        return false;
    }

    protected abstract void onNormalItemClick(AdapterView<?> parent, View view, int position, long id);

    protected abstract boolean onNormalItemLongClick(AdapterView<?> parent, View view, int position, long id);

    protected abstract void onMultiSelectItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select mode and only closes the screen from normal mode.
        if (getModel() == SelectModel.MULTISELECT) {
            setModel(SelectModel.NORMAL);
        } else {
            super.onBackPressed();
        }
    }

}
