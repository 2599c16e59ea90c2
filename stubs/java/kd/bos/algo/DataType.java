// Stand-in for the platform's column types of a data set.
package kd.bos.algo;

public final class DataType {

	public static final DataType StringType = new DataType("VARCHAR");
	public static final DataType LongType = new DataType("BIGINT");
	public static final DataType IntegerType = new DataType("INTEGER");
	public static final DataType DoubleType = new DataType("DOUBLE PRECISION");
	public static final DataType BigDecimalType = new DataType("DECFLOAT(38)");
	public static final DataType BooleanType = new DataType("BOOLEAN");
	public static final DataType DateType = new DataType("TIMESTAMP");

	private final String sqlType;

	private DataType(String sqlType) {
		this.sqlType = sqlType;
	}

	/** The SQL type the host's query engine stores this column as. */
	public String getSqlType() {
		return sqlType;
	}
}
