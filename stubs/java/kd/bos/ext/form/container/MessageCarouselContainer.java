// Stand-in for the platform's carousel container: cards of control values shown in turn.
package kd.bos.ext.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;

public class MessageCarouselContainer extends Container {
	private List<Map<String, Object>> data = new ArrayList<>();

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
}
