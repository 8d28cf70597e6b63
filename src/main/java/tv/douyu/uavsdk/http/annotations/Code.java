/*
 * Runtime method annotation naming the response field that holds the return code; it defaults to
 * "code".
 */
package tv.douyu.uavsdk.http.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定响应中返回码字段的名称
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Code {
    String value() default "code";
}
