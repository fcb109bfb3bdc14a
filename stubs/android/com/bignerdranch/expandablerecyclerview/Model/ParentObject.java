/* Stand-in for bignerdranch's expandablerecyclerview 1.0 API (no registry serves that version): a row with children. */
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public interface ParentObject {
    List<Object> getChildObjectList();

    void setChildObjectList(List<Object> list);
}
