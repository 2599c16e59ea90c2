// Stand-in for the platform's bill operation status used when opening a bill.
package kd.bos.bill;

public enum BillOperationStatus {
	ADDNEW, EDIT, VIEW
}
