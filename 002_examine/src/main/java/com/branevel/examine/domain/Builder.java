/*
 * Single-method factory contract whose build() supplies a value of type T.
 */
package com.branevel.examine.domain;

public interface Builder<T> {
   T build();
}
