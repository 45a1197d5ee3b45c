/*
 * Comparison operators for two values: EQ works on two strings or two numbers, GT and LT on
 * numbers, and CONTAINS and NOT_CONTAINS on strings. If either operand is null, evaluate returns
 * false for every operator, including NOT_CONTAINS.
 */
package com.branevel.examine.domain.tests;

public enum TestCondition {
    EQ,
    GT,
    LT,
    CONTAINS,
    NOT_CONTAINS;

    public boolean evaluate(Object val1, Object val2) {
        boolean result = false;

        if (val1 != null && val2 != null) {
            switch (this) {
                case EQ:
                    if (val1 instanceof String && val2 instanceof String) {
                        // compareTo equal to zero matches exactly as equals does, so "Abc" EQ
                        // "abc" is false.
                        result = ((String) val1).compareTo((String) val2) == 0;
                    } else if (val1 instanceof Number && val2 instanceof Number) {
                        // Both sides are truncated to int before comparing, so 2.9 EQ 2 is true,
                        // and a string compared with a number gives false.
                        result = ((Number) val1).intValue() == ((Number) val2).intValue();
                    }
                    break;
                case CONTAINS:
                    result = isSubStr(val1, val2);
                    break;
                case NOT_CONTAINS:
                    // Because isSubStr is false for non-string operands, NOT_CONTAINS on a number
                    // and a string is true.
                    result = !isSubStr(val1, val2);
                    break;
                case GT:
                    if (val1 instanceof Number && val2 instanceof Number) {
                        // Truncation applies here too: 3.7 GT 3 is false because both become 3.
                        result = ((Number) val1).intValue() > ((Number) val2).intValue();
                    }
                    break;
                case LT:
                    if (val1 instanceof Number && val2 instanceof Number) {
                        result = ((Number) val1).intValue() < ((Number) val2).intValue();
                    }
                    break;
                default:
                    //todo do something here like throwing an exception
                    result = false;
            }
        }

        return result;

    }

    /**
     * Returns true only when both values are strings and the second occurs in the first; "abc"
     * contains "" is true.
     */
    private boolean isSubStr(Object val1, Object val2) {
        boolean result = false;
        if (val1 instanceof String && val2 instanceof String) {
            result = ((String) val1).contains((String) val2);
        }

        return result;
    }

}
