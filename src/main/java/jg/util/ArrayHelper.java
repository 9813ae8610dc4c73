/*
 * Equality, hashing and ordering for arrays that use only the first N slots, so partly filled
 * backing arrays such as ArrayList's can be compared. Equality is null-safe per element, and the
 * hash uses the 31 multiplier. The comparisons order null first, then by length, then by the first
 * differing element.
 */
package jg.util;

/**
 * Utility class which provides various helper methods for arrays.
 *
 */
public class ArrayHelper {

    /**
     * The same reference, including two nulls, is equal whatever the lengths; exactly one null is
     * unequal; otherwise lengths and then elements must match.
     */
    public static boolean arraysEquals(Object[] array1, int length1, Object[] array2, int length2) {
        boolean ret = array1 == array2;
        if (!ret && array1 != null && array2 != null) {
            ret = length1 == length2;
            if (ret) {
                for (int i = 0; i < length1; i++) {
                    Object o1 = array1[i];
                    Object o2 = array2[i];
                    // Null-safe element test: two nulls match, and a null never equals a non-null.
                    if (o1 == null ? o2 != null : !o1.equals(o2)) {
                        ret = false;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    public static int hashCode(Object[] array, int length) {
        int hashCode = 0;

        // A null array hashes to 0 and a non-null one of length 0 to 1, so they differ. Example:
        // [null, x] gives 31*(31*1+0)+x.hashCode() = 961 + x.hashCode().
        if (array != null) {
            hashCode = 1;
            for (int i = 0; i < length; i++) {
                final Object element = array[i];
                hashCode = 31 * hashCode + (element == null ? 0 : element.hashCode());
            }
        }

        return hashCode;
    }

    public static int compareLongArray(long[] array1, int length1, long[] array2, int length2) {
       int result = 0;

       if (array1 != array2) {
          if (array1 == null) {
             result = -1;
          }
          else if (array2 == null) {
             result = 1;
          } else {
             // Only the sign is meaningful: lengths 5 and 2 return 3, not 1. Elements are compared
             // only when the lengths match.
             result = length1 - length2;
             if (result == 0) {
                for (int i = 0; i < length1; i++) {
                   final long element = array1[i] - array2[i];
                   if (element != 0) {
                      result = element < 0 ? -1 : 1;
                      break;
                   }
                }
             }
          }
       }

       return result;
    }

   /**
    * Uses each array's full length rather than a caller-given count.
    */
   public static int compareIntArray(int[] array1, int[] array2) {
      int result = 0;

      if (array1 != array2) {
         if (array1 == null) {
            result = -1;
         }
         else if (array2 == null) {
            result = 1;
         } else {
            result = array1.length - array2.length;
            if (result == 0) {
               for (int i = 0; i < array1.length; i++) {
                  final int element = array1[i] - array2[i];
                  if (element != 0) {
                     result = element < 0 ? -1 : 1;
                     break;
                  }
               }
            }
         }
      }

      return result;
   }

    /**
     * The given lengths must not exceed either array's real length, or indexing throws.
     */
    public static int compareIntArray(int[] array1, int length1, int[] array2, int length2) {
        int result = 0;

        if (array1 != array2) {
            if (array1 == null) {
                result = -1;
            } else if (array2 == null) {
                result = 1;
            } else {
                result = length1 - length2;
                if (result == 0) {
                    for (int i = 0; i < length1; i++) {
                        final int element = array1[i] - array2[i];
                        if (element != 0) {
                            result = element < 0 ? -1 : 1;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }
}
