// Stand-in for the platform's entry grid control: the rows of an entry on a form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
	private int[] selectRows = new int[0];
	private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<>();

	public int[] getSelectRows() {
		return selectRows;
	}

	public void setSelectRows(int[] selectRows) {
		this.selectRows = selectRows;
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperClickListeners.add(listener);
	}

	public List<HyperLinkClickListener> getHyperClickListeners() {
		return hyperClickListeners;
	}
}
