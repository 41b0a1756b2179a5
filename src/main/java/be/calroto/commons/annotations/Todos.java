package be.calroto.commons.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is a custom annotation to mark to-do tasks in the code.
 * This annotation is used to group multiple <b>Todo</b>
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface Todos {
	Todo[] value();
}
