// Stand-in for the platform's open style of a form: how and where it is shown.
package kd.bos.form;

public class OpenStyle {
	private ShowType showType;
	private String targetKey;
	private StyleCss inlineStyleCss;

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}

	public void setTargetKey(String targetKey) {
		this.targetKey = targetKey;
	}

	public StyleCss getInlineStyleCss() {
		return inlineStyleCss;
	}

	public void setInlineStyleCss(StyleCss inlineStyleCss) {
		this.inlineStyleCss = inlineStyleCss;
	}
}
