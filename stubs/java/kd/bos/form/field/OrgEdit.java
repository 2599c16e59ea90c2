// Stand-in for the platform's organization field editor.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
