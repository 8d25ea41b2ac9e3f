package com.pelrelio.sync;

import java.util.ArrayList;
import java.util.Map;

/**
 * Second step of removing from shared: once "marked" is deleted, it deletes "categories/0/shared"
 * before rewriting both.
 */
final class SharedCategoriesCallback implements c.b.a.b.g.f_2<Void> {
    final String path;
    final ArrayList markers;
    final Map map;
    final ArrayList shared;
    SharedCategoriesCallback(String path, ArrayList markers, Map map, ArrayList shared){
        this.path = path;
        this.markers = markers;
        this.map = map;
        this.shared = shared;
    }
    @Override
    public void d(Void unused) {
        // The delete must finish before the indices are written, otherwise old entries could
        // remain past the end of the new list.
        FamilyPaths.familyRef(path).l("categories").l("0").l("shared").p()
                .i(new MarkersWriteCallback(this))
                .f(new c.b.a.b.g.e_2() {
                    @Override
                    public void e(Exception ex) {
                        FamilySync.notifyListenersError();
                    }
                });
    }
}
