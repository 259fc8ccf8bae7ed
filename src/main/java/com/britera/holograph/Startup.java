/*
 * Reading begin$ initializes the interface, which runs begin$(); that touches Holder.INSTANCE and
 * so creates the one Holder.
 */
package com.britera.holograph;

public interface Startup {
    // 接口初始化时调用 begin$()
    boolean begin$ = begin$();

    static boolean begin$() {
        Holder holder = Holder.INSTANCE;
        return true;
    }

    final class Holder {
        static final Holder INSTANCE = new Holder();

        private Holder() {
        }
    }
}
