/*
 * Sorts the first size ints of an array in ascending order with comb sort, comparing pairs a
 * shrinking gap apart.
 */
package jg.util;

public class Sorting {
    public static void combSort(int[] a, int size) {
        int gap = size;
        boolean swapped;
        do {
            if (gap == 1)
                swapped = false;
            else {
                // Multiplying by 197/256 shrinks the gap by about 1.3; size 10 gives gaps 7, 5, 3,
                // 2, 1.
                gap = (int) (((long) gap * 197) >> 8);
                swapped = false;
            }
            // Compare pairs 'gap' apart, walking down from the end of the array.
            for (int i = size - 1 - gap, j = size - 1; i >= 0; i--, j--) {
                if (a[i] > a[j]) {
                    int temp = a[i];
                    a[i] = a[j];
                    a[j] = temp;
                    swapped = true;
                }
            }
        } while (swapped || gap > 1);
    }
}
