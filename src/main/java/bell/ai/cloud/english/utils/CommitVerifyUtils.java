/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package bell.ai.cloud.english.utils;

public class CommitVerifyUtils {


}
