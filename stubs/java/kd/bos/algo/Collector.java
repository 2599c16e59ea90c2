// Stand-in for the platform's collector of rows made by a group's reduce function.
package kd.bos.algo;

public interface Collector {

	void collect(Object[] values);
}
