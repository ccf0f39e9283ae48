/*
 * Tests Px's static store of link bend points, kept per directed pair of nodes, and its saved text
 * form. Because the store is static, build saves the generic information before each test and
 * restore writes it back after, so tests do not leak points into each other.
 */
package fr.belsarel.wpnrcp.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.belsarel.wpn.Host;
import fr.belsarel.wpnrcp.model.Project;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class PxTest {

	private String saved;
	private TechNode sw1, sw2;

	@BeforeEach
	void build() throws Exception {
		saved = Px.getGenericInformation();
		Project prj = Host.newProject();
		sw1 = Host.sw(prj, 1, 0, 0);
		sw2 = Host.sw(prj, 2, 0, 0);
	}

	@AfterEach
	void restore() {
		Px.setGenericInformation(saved);
	}

	@Test
	void pointsAreSetReplacedAndClearedPerDirectedLink() {
		Px.clearPointsXY();
		Px.setPointXY(sw1, sw2, 0, "10,20");
		Px.setPointXY(sw1, sw2, 1, "30,40");
		// Setting index 0 again replaces that point; index 7, beyond the list, ends up after the
		// others.
		Px.setPointXY(sw1, sw2, 0, "11,21");
		Px.setPointXY(sw1, sw2, 7, "50,60");
		// The reverse direction has its own list, and clearing one direction leaves it alone.
		Px.setPointXY(sw2, sw1, 0, "1,2");
		assertEquals(List.of("11,21", "30,40", "50,60"), Px.getPointsXY(sw1, sw2));
		assertEquals(List.of("1,2"), Px.getPointsXY(sw2, sw1));
		Px.clearPointsXY(sw1, sw2);
		assertEquals(List.of(), Px.getPointsXY(sw1, sw2));
		assertEquals(List.of("1,2"), Px.getPointsXY(sw2, sw1));
	}

	@Test
	void aLinkWhoseNamesExtendAnotherKeepsItsOwnPoints() throws Exception {
		TechNode sw20 = Host.sw(sw1.getProject(), 20, 0, 0);
		Px.clearPointsXY();
		// "Switch 1" followed by "Switch 20" begins with the same text as "Switch 1" followed by
		// "Switch 2"; the two links must still keep separate points.
		Px.setPointXY(sw1, sw20, 0, "50,60");
		Px.setPointXY(sw1, sw2, 0, "10,20");
		assertEquals(List.of("10,20"), Px.getPointsXY(sw1, sw2));
		assertEquals(List.of("50,60"), Px.getPointsXY(sw1, sw20));
		Px.clearPointsXY(sw1, sw2);
		assertEquals(List.of("50,60"), Px.getPointsXY(sw1, sw20));
	}

	@Test
	void pointsAreReadFromTheSavedLine() {
		// In the saved line the two node names are written back to back, points are separated by
		// @P@ and links by @L@.
		Px.setGenericInformation("Switch 1Switch 2250,100@P@300,120@L@Switch 2Switch 15,5");
		assertEquals(List.of("250,100", "300,120"), Px.getPointsXY(sw1, sw2));
		// Clearing everything also drops the points read from the saved line.
		Px.clearPointsXY();
		assertEquals(List.of(), Px.getPointsXY(sw1, sw2));
	}
}
