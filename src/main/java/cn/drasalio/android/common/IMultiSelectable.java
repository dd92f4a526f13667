/*
 * Declares a generic contract for a component that switches between a normal and a multi-select
 * mode and keeps a collection of selected items of type E that can be added, removed, tested and
 * listed.
 */
package cn.drasalio.android.common;

import java.util.List;

/**
 * 多选接口
 */
public interface  IMultiSelectable<E> {
    /**
     * 选择模式
     */
    public enum SelectModel{
        /** 正常模式 */
        NORMAL,
        /** 多选模式 */
        MULTISELECT
    }
    
    public SelectModel getModel();
    
    public void setModel(SelectModel model);
    
    public void clearSelected();
        
    public boolean removeSelected(E selectedItem);
    
    public void addSelected(E selectedItem);
        
    public boolean isSelectedContains(E item);
    
    public List<E> getSelected();
}
