/*
 * Contract whose single method supplies a holder object of type Holder.
 */
package com.fenvatix.patiread.view.banner.holder;

public interface CBViewHolderCreator<Holder> {

    /**
     * 创建ViewHolder
     */
	Holder createHolder();
}
