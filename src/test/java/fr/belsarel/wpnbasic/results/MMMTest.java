/*
 * Checks MMM statistics, returned as floats. The values sorted as [−1, 2, 3, 5, 10] give a minimum
 * of −1, a maximum of 10, a median of 3 and an average of 19 / 5 = 3.8. An empty array gives four
 * zeros.
 */
package fr.belsarel.wpnbasic.results;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class MMMTest {

	@Test
	void minMaxMedianAndAverageOfUnsortedValues() {
		MMM m = new MMM(new ArrayList<Double>(List.of(5.0, -1.0, 2.0, 10.0, 3.0)));
		assertEquals(List.of(-1f, 10f, 3f, 3.8f), List.of(m.getMin(), m.getMax(), m.getMed(), m.getAvg()));
	}

	@Test
	void noValuesGiveZeros() {
		MMM m = new MMM(new double[0]);
		assertEquals(List.of(0f, 0f, 0f, 0f), List.of(m.getMin(), m.getMax(), m.getMed(), m.getAvg()));
	}
}
