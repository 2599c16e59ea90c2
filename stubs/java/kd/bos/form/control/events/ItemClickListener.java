// Stand-in for the platform's item click listener (toolbar and menu items).
package kd.bos.form.control.events;

public interface ItemClickListener {
	void itemClick(ItemClickEvent evt);
}
