/*
 * Contract between an edit view and the model object it edits.
 */
package com.telvelix.swing;

/** A view that shows a model object and writes its edits back. */
public interface IUpdatebleView<T> {

	void initView(T model);

	boolean updateModel(T model);
}
