/*
 * Holds SQL functions, operators and LIKE wildcards used to build query strings by concatenation.
 */
package fr.braratec.beatthegrid.databases;

public interface SqlUtils {

    String QUOTE = "\"";
    String EQUALS = "=";
    String FUNC_RANDOM = "RANDOM()";
    String FUNC_COUNT = "COUNT(%s)";
    String CLAUSE_LIKE = " LIKE ";
    String CLAUSE_AND = " AND ";
    String LIMITED = "<=";

    String UNDERSCORE = "_";
    String PERCENT = "%";
}
