package be.calroto.commons.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is a custom annotation to mark to-do tasks in the code.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Inherited
public @interface Todo {
	/**
	 * The to-do text. It is the only member without a default, so it must always be given.
	 */
	String value();
	
	/**
	 * defines the level of importance of the to-do: <b>Level.LOW</b>, <b>Level.NORMAL</b>, <b>Level.HIGH</b> or <b>Level.VERY_HIGH</b>. <b>Level.NORMAL</b> by default
	 */
	Level level() default Level.NORMAL;
	
	/**
	 * defines who is attached to the to-do: <b>Maintainer</b> by default
	 */
	String attributeTo() default "Maintainer";
	
	/**
	 * defines the end date of the to-do
	 */
	String endDate() default "";
	
	/**
	 * defines the date when the to-do was written
	 */
	String writeDate() default "";
	
	/**
	 * Importance levels, declared from lowest to highest. The default is NORMAL.
	 */
	public enum Level{
		/**
		 * Source retention means these annotations are absent from the class files and cannot be
		 * read by reflection.
		 */
		LOW,
		NORMAL,
		HIGH,
		VERY_HIGH
	}
}
