/*
 * ListItems holds the Items waiting to be shown. add keeps out duplicates under Item.equals and
 * items that have no VC layout. getFirst sorts the list in place by distance and returns the
 * nearest item. remove hides the removed item's VC layout and can reveal the next nearest one.
 */
package com.belsator.abertis.aae.Model.EnRutaItems;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListItems {
    List<Item> list;

    public ListItems() {
        this.list = new ArrayList<Item>();
    }

    public void add(Item item) {
        if(!list.contains(item) && item.getLinearLayoutVC() != null) {
            list.add(item);
        }
    }

    public Item getFirst(){
        if (!list.isEmpty()) {
            // Sorting reorders the same list that getList returns, so callers see the new order.
            sortList();
            return list.get(0);
        }
        return null;
    }

    private void sortList() {
        try{
            // A failing sort is printed and ignored, and getFirst then returns whichever item sits
            // at index 0.
            Collections.sort(list);
        }catch(Exception e){e.printStackTrace();}
    }
    public void remove(Item item, boolean showNext) {
        list.remove(item);
        if(item.getLinearLayoutVC() !=null){
            item.getLinearLayoutVC().setVisibility(View.GONE);
        }
        Item first = getFirst();
        if(first !=null && showNext){
            // add only admits items that have a VC layout, so this layout is normally present.
            first.getLinearLayoutVC().setVisibility(View.VISIBLE);
        }
    }

    public boolean isEmpty(){
        return list.isEmpty();
    }

    public List<Item> getList(){
        return list;
    }
    public int size() {
        return list!=null?list.size():0;
    }

    public boolean contains(Item item) {
        return list!=null?list.contains(item):false;
    }
}
