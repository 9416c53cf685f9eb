/*
 * Defines tag constants and the fields of one log row, plus static helpers that flatten a reading
 * into one semicolon-separated string. The format overloads differ only in the argument types they
 * accept. All of them append in the same order: x, y, precision, speed, angle, executor, action.
 * The layout therefore does not depend on which overload the compiler picks. Constructor arguments
 * map one to one onto the public fields.
 */
package com.belsator.abertis.aae.sqlite.models;

public class LogAutopistas {


    /**
     * Tag values are stored exactly as written, and their casing and separators are not uniform:
     * one holds a space and one is mixed case. Compare against the constant, not a retyped
     * literal.
     */
    public static final String RADAR = "RADAR";
	public static final String CERCALIA = "CERCALIA";
	public static final String MOVIMENT = "MOVIMENT";
	public static final String PK = "PK";
	public static final String PCN1= "PCN1";
	public static final String PCN2= "PCN2";
	public static final String ERROR= "ERROR";
	public static final String RADAR_ERROR= "RADAR_ERROR";
	public static final String ENRUTA= "EnRuta";
	public static final String SENSOREVENT= "SENSOR_EVENT";
    public static final String ESTAT_GLOBAL= "ESTAT GLOBAL";
    public static final String ASYNC= "ASYNC";
    public static final String REGISTER_DEVICE= "REGISTER_DEVICE";
    public static final String SORTIDA= "SORTIDA";
    public static final String PETICIO= "PETICIO";
    public static final String AREAS_SERVEI = "AREASSERVEI" ;


    /**
     * All fields are public and mutable; velocitat is the only numeric field besides timestamp,
     * while accuracy, angle and the coordinates are kept as strings.
     */
    public long timestamp;
	public String tag;
	public String tipus;
	public String missatge;
	public String accuracy;
	public Integer velocitat;
	public String angle;
	public String x;
	public String y;
	
	
	public LogAutopistas (long timestamp, String tag, String tipus, String missatge, String accuracy,Integer velocitat, String angle, String x, String y){

		this.timestamp = timestamp;
		this.tag = tag;
		this.tipus = tipus;
		this.missatge = missatge;
		this.accuracy = accuracy;
		this.velocitat = velocitat;
		this.angle = angle;
		this.x = x;
		this.y = y;
		
	}
	
	/**
	 * Output order differs from parameter order: coordinates come first, then precision before
	 * speed. Every field, the last included, is followed by ';'. For example,
	 * format("E","A",80.5f,3.0f,90.0f,"2.1","41.3") gives "2.1;41.3;3.0;80.5;90.0;E;A;".
	 * StringBuffer appends a null argument as the text "null".
	 */
	public static String format(String executor, String accio, Float velocitat, Float precisio, Float angle, String x, String y){
		StringBuffer strBuff = new StringBuffer();
		
		strBuff
		.append(x).append(";")
		.append(y).append(";")
		.append(precisio).append(";")
		.append(velocitat).append(";")
		.append(angle).append(";")
		.append(executor).append(";")
		.append(accio).append(";");
		
		return strBuff.toString();
	}
	/**
	 * Same layout with an Integer precision and Double coordinates, which are rendered through
	 * their toString, so 41.3 appears as "41.3".
	 */
	public static String format(String executor, String accio, Float velocitat, Integer precisio, Float angle, Double x, Double y){
		StringBuffer strBuff = new StringBuffer();
		
		strBuff
		.append(x).append(";")
		.append(y).append(";")
		.append(precisio).append(";")
		.append(velocitat).append(";")
		.append(angle).append(";")
		.append(executor).append(";")
		.append(accio).append(";");
		
		return strBuff.toString();
	}

	public static String format(String executor, String accio, Float velocitat, Integer precisio, Float angle, String x, String y){
		StringBuffer strBuff = new StringBuffer();

		strBuff
				.append(x).append(";")
				.append(y).append(";")
				.append(precisio).append(";")
				.append(velocitat).append(";")
				.append(angle).append(";")
				.append(executor).append(";")
				.append(accio).append(";");

		return strBuff.toString();
	}
	/**
	 * String-only variant; values are appended verbatim, so a ';' inside an argument adds an extra
	 * field to the output.
	 */
	public static String format(String executor, String accio, String velocitat, String precisio, String angle, String x, String y){
		StringBuffer strBuff = new StringBuffer();
		
		strBuff
		.append(x).append(";")
		.append(y).append(";")
		.append(precisio).append(";")
		.append(velocitat).append(";")
		.append(angle).append(";")
		.append(executor).append(";")
		.append(accio).append(";");
		
		return strBuff.toString();
	}

}
