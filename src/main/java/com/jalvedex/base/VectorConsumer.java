/*
 * Single-method callback that receives a Vector.
 */
package com.jalvedex.base;

import java.util.Vector;

public interface VectorConsumer {
   void accept(Vector vector);
}
