/*
 * Routes each pending target of a list of flows over switches laid out on a regular grid, taking
 * row and column indices from their X and Y positions. createShortestPathsXY measures the grid,
 * then for every target tries a single direct edge first and otherwise a grid route between the
 * switches serving the two ends. A route is built by appending nodes, and the port leading to each
 * of them, to two parallel lists through horizontal and vertical walkers that move one cell per
 * call. The policy chooses X then Y, Y then X, or the WIZE row-dropping walk. The grid fields must
 * be set by createShortestPathsXY before any row or column lookup.
 */
package fr.belsarel.wpn.util;

import fr.belsarel.wpnbasic.util.VRConvert;
import fr.belsarel.wpnrcp.element.EShortestPathPolicy;
import fr.belsarel.wpnrcp.element.NetworkTarget;
import fr.belsarel.wpnrcp.element.TechEdge;
import fr.belsarel.wpnrcp.element.TechFlow;
import fr.belsarel.wpnrcp.element.TechNode;
import fr.belsarel.wpnrcp.model.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class ShortestPathXY {

	private int nbRows = 0;

	private int nbCols = 0;

	/**
	 * Smallest and largest distinct X and the column spacing, so a column index is 1 + (x - xMin)
	 * / xD.
	 */
	private int xMin, xMax, xD;

	/**
	 * Same for Y, so a row index is 1 + (y - yMin) / yD.
	 */
	private int yMin, yMax, yD;

	/**
	 * Counts routes written, including those where replaceTarget returned null.
	 */
	private int nbCreated;

	private TechNode currentSource;

	private EShortestPathPolicy policy;

	public ShortestPathXY(
			EShortestPathPolicy policy
			)
	{
		this.policy = policy;
	}

	/**
	 * Returns false if any target of any flow could not be routed. A failure skips the remaining
	 * targets of that flow, but later flows are still processed.
	 */
	public boolean createShortestPathsXY(Project prj, List<TechFlow> flows, IProgressMonitor monitor) {
		TreeSet<Integer> Xs = new TreeSet<Integer>();
		TreeSet<Integer> Ys = new TreeSet<Integer>();
		for (TechNode sw : prj.getNetwork().getSwitches()) {
			Xs.add((int) sw.getPosX());
			Ys.add((int) sw.getPosY());
		}
		nbCols = Xs.size();
		nbRows = Ys.size();
		xMin = Xs.isEmpty() ? 0 : Xs.first();
		xMax = Xs.isEmpty() ? 0 : Xs.last();
		// Example: switch X values 0, 100 and 200 give three columns and xD 100, so x = 200 maps
		// to column 3. A single column uses spacing 1, so getCol still yields 1.
		xD = nbCols > 1 ? (xMax - xMin) / (nbCols - 1) : 1;

		yMin = Ys.isEmpty() ? 0 : Ys.first();
		yMax = Ys.isEmpty() ? 0 : Ys.last();
		yD = nbRows > 1 ? (yMax - yMin) / (nbRows - 1) : 1;

		if (monitor != null) {
			monitor.beginTask("Shortest path creation (X-Y approach)", flows.size());
		}

		boolean res = true;
		for (TechFlow flow : flows) {
			if (monitor != null) {
				monitor.subTask(flow.getName());
				monitor.worked(1);
			}
			currentSource = flow.getSource();
			// Iterates over a copy, so the loop is not disturbed if replaceTarget changes the
			// flow's own target list.
			for (NetworkTarget tg : new ArrayList<>(flow.getNetworkTargets())) {
				// Targets that are already routed are skipped. Because of short-circuiting, the
				// grid route is tried only when no edge links source and target.
				if (!tg.isPending() || tryDirectConnection(flow, tg, prj) || tryMatrixConnection(flow, tg, prj)) {
					// target already routed or routed now
				} else {
					System.err.println("XY Routing Failed:" + flow.getName() + ":" + tg.getTarget().getName());
					res = false;
					break;
				}
			}
		}
		if (monitor != null) {
			monitor.done();
		}
		return res;
	}

	/**
	 * End systems are swapped for the switch they hang on, and the grid route is found between the
	 * two switches. The hop from the source station and the final hop into the target station are
	 * then added around it.
	 */
	private boolean tryMatrixConnection(TechFlow flow, NetworkTarget tg, Project prj) {
		TechNode source = flow.getSource();
		TechNode target = tg.getTarget();
		boolean fromStation = source.isEndSystem();
		boolean toStation = target.isEndSystem();
		TechNode sw1 = fromStation ? prj.getNetwork().getSwitchForNode(source) : source;
		TechNode sw2 = toStation ? prj.getNetwork().getSwitchForNode(target) : target;
		ArrayList<TechNode> path = new ArrayList<>();
		ArrayList<Integer> ports = new ArrayList<>();
		if (tryMatrixConnection_(sw1, sw2, prj, path, ports)) {
			if (fromStation) {
				path.add(0, sw1);
				ports.add(0, prj.getNetwork().getPortTo(source, sw1));
			}
			if (toStation) {
				// The last hop into the end system is recorded with port 0.
				path.add(target);
				ports.add(0);
			}
			tg = flow.replaceTarget(target, path, ports, tg.getRedMode());
			if (tg != null) {
				tg.setPending(false);
				if (prj.hasRedundancy()) {
					flow.createBackupTarget(tg);
				}
			}
			nbCreated++;
			return true;
		}
		return false;
	}

	/**
	 * State for the WIZE walk: the row to reach, the row currently being walked, and the column-1
	 * switch that ends the sideways walk on that row.
	 */
	class RHorConnect {
		int lineTarget;
		int lineCur;
		TechNode nodeFinal;

		public RHorConnect(int lineTarget, int lineCur, TechNode nodeFinal) {
			this.lineTarget = lineTarget;
			this.lineCur = lineCur;
			this.nodeFinal = nodeFinal;
		}
	}

	private int getRow(TechNode node) {
		int y = (int) node.getPosY();
		return 1 + ((y - yMin) / yD);
	}

	private int getCol(TechNode node) {
		int x = (int) node.getPosX();
		return 1 + ((x - xMin) / xD);
	}

	/**
	 * Linear scan for the switch in column 1 of the given row; returns null if that cell is empty.
	 */
	private TechNode getFirstElementOnLine(Project prj, int row) {
		for (TechNode sw : prj.getNetwork().getSwitches()) {
			int row1 = getRow(sw);
			int col1 = getCol(sw);
			if ((col1 == 1) && (row1 == row)) {
				return sw;
			}
		}
		return null;
	}

	/**
	 * Scans every switch, so each lookup is one full pass; null marks an empty grid cell.
	 */
	private TechNode getNode(Project prj, int row0, int col0) {
		for (TechNode sw : prj.getNetwork().getSwitches()) {
			int row1 = getRow(sw);
			int col1 = getCol(sw);
			if ((col1 == col0) && (row1 == row0)) {
				return sw;
			}
		}
		return null;
	}

	private boolean tryMatrixConnection_(TechNode source, TechNode target, Project prj, ArrayList<TechNode> path,
			ArrayList<Integer> ports) {
		if (policy.equals(EShortestPathPolicy.WIZE)) {
			return tryMatrixConnection(source, target, prj, path, ports);
		} else {
			return tryXYConnection(source, target, prj, path, ports);
		}
	}

	/**
	 * X_Y, which is any policy other than Y_X here, walks along the source row to the target's
	 * column and then along that column. Y_X turns at the opposite corner. Both fail if the corner
	 * cell holds no switch.
	 */
	private boolean tryXYConnection(TechNode source, TechNode target, Project prj, ArrayList<TechNode> path,
			ArrayList<Integer> ports) {
		int sourceRow = getRow(source);
		int targetRow = getRow(target);
		int sourceCol = getCol(source);
		int targetCol = getCol(target);

		if (policy.equals(EShortestPathPolicy.Y_X)) {
			// Y_X POLICY
			TechNode pivot = getNode(prj, targetRow, sourceCol);
			if (pivot == null) {
				return false;
			}
			if (!tryVerticalConnection(source, pivot, prj, path, ports, (sourceRow < targetRow))) {
				return false;
			}
			if (!tryHorizontalConnection(pivot, target, prj, path, ports, (sourceCol < targetCol), null)) {
				return false;
			}
		} else {
			TechNode pivot = getNode(prj, sourceRow, targetCol);
			if (pivot == null) {
				return false;
			}

			if (!tryHorizontalConnection(source, pivot, prj, path, ports, (sourceCol < targetCol), null)) {
				return false;
			}
			if (!tryVerticalConnection(pivot, target, prj, path, ports, (sourceRow < targetRow))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * When the source row number exceeds the target's, this routes from target to source, reverses
	 * both lists, drops the leading source entry and appends the target with its own port.
	 */
	private boolean tryXYConnectionWithInversion(TechNode source, TechNode target, Project prj,
			ArrayList<TechNode> path,
			ArrayList<Integer> ports) {

		/* We invert the direction if the row of the source is higher than the row of the target */
		int rowSource = getRow(source);
		int rowTarget = getRow(target);
		boolean invert = rowSource > rowTarget;

		if (invert)
		{
			boolean res = tryXYConnection(target, source, prj, path, ports);
			if (res)
			{
				Collections.reverse(path);
				Collections.reverse(ports);

				ports.remove(0);
				path.remove(0);

				TechNode last = path.isEmpty() ? source : path.get(path.size() - 1);

				int port = prj.getNetwork().getPortTo(last, target);
				if (port != -1) {
					path.add(target);
					ports.add(port);
					return true;
				}
			}
			return false;
		}


		if (policy.equals(EShortestPathPolicy.Y_X)) {
			// Y_X POLICY
			int sourceCol = getCol(source);
			int targetCol = getCol(target);

			TechNode pivot = getNode(prj, rowTarget, sourceCol);
			if (pivot == null) {
				return false;
			}
			// Rows can only increase here, because the inverted case has already returned.
			if (!tryVerticalConnection(source, pivot, prj, path, ports, true)) {
				return false;
			}
			if (!tryHorizontalConnection(pivot, target, prj, path, ports, (sourceCol < targetCol), null)) {
				return false;
			}
		} else {
			int sourceRow = getRow(source);
			int targetRow = getRow(target);
			int sourceCol = getCol(source);
			int targetCol = getCol(target);

			TechNode pivot = getNode(prj, sourceRow, targetCol);
			if (pivot == null) {
				return false;
			}

			if (!tryHorizontalConnection(source, pivot, prj, path, ports, (sourceCol < targetCol), null)) {
				return false;
			}
			if (!tryVerticalConnection(pivot, target, prj, path, ports, (sourceRow < targetRow))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * For WIZE, pairs on the same row go straight along the row. Downward pairs snake left and
	 * down. Upward pairs are solved in reverse.
	 */
	private boolean tryMatrixConnection(TechNode source, TechNode target, Project prj, ArrayList<TechNode> path,
			ArrayList<Integer> ports) {
		int rowSource = getRow(source);
		int rowTarget = getRow(target);

		boolean invert = rowSource > rowTarget;

		if (rowSource == rowTarget) {
			return tryHorizontalConnection(source, target, prj, path, ports, (getCol(source) < getCol(target)), null);
		}

		if (invert) {
			// Example: a route from T found as [A, B, S] is reversed to [S, B, A] and S is
			// dropped. Ports are recomputed as S to B and B to A, then T is appended with the port
			// from A to T.
			boolean res = tryMatrixConnection(target, source, prj, path, ports);
			if (res) {
				Collections.reverse(path);
				ports.clear();

				path.remove(0);
				for (int k = 0; k < path.size(); k++) {
					ports.add(prj.getNetwork().getPortTo(k == 0 ? source : path.get(k - 1), path.get(k)));
				}

				TechNode last = path.isEmpty() ? source : path.get(path.size() - 1);

				int port = prj.getNetwork().getPortTo(last, target);
				if (port != -1) {
					path.add(target);
					ports.add(port);
					return true;
				}
			}
			return false;
		}

		// Both rows need a switch in column 1, which is the column used to descend when no earlier
		// drop was possible.
		TechNode pivot1 = getFirstElementOnLine(prj, rowSource);
		if (pivot1 == null) {
			return false;
		}
		TechNode pivot2 = getFirstElementOnLine(prj, rowTarget);
		if (pivot2 == null) {
			return false;
		}

		RHorConnect rh = new RHorConnect(rowTarget, rowSource, pivot1);
		// Walks left toward column 1 of the source row. tryHorizontalConnection drops a row
		// whenever the cell below is linked, so the walk may reach the target row early.
		if (!tryHorizontalConnection(source, pivot1, prj, path, ports, false, rh)) {
			return false;
		}

		// Example: source at row 2 column 3 and target at row 4 column 2. If cells (3,3) and (4,3)
		// are each linked downward, the walk stops at (4,3) and this call finishes leftward to
		// (4,2).
		if (rh.lineTarget == rh.lineCur) {
			TechNode last = path.get(path.size() - 1);
			return tryHorizontalConnection(last, target, prj, path, ports, (getCol(last) < getCol(target)), null);
		}

		TechNode last = pivot1;
		if (!path.isEmpty()) {
			last = path.get(path.size() - 1);
		}

		// Otherwise the walk ended at column 1 of an intermediate row. It descends column 1 to the
		// target row, then moves right to the target.
		if (!tryVerticalConnection(last, pivot2, prj, path, ports, (getRow(last) < rowTarget))) {
			return false;
		}

		if (!tryHorizontalConnection(pivot2, target, prj, path, ports, true, null)) {
			return false;
		}

		return true;
	}

	/**
	 * Moves one column per recursion, right when direct is true and left otherwise, until the
	 * target is reached. A missing cell or a port of -1 fails the whole route and leaves the nodes
	 * already appended in path and ports.
	 */
	private boolean tryHorizontalConnection(TechNode source, TechNode target, Project prj, ArrayList<TechNode> path,
			ArrayList<Integer> ports, boolean direct, RHorConnect rh) {
		if (source.equals(target)) {
			return true;
		}

		int deltaLigne = 0;

		int rowSource = getRow(source);
		int colSource = getCol(source);

		if (rh != null) {
			deltaLigne = rh.lineTarget - rh.lineCur;
		}

		// While a row change is pending, dropping one row (row nbRows wraps to row 1) is preferred
		// over moving sideways. After each drop, the sideways goal becomes column 1 of the new
		// row.
		if (deltaLigne != 0) {
			int nextLine = rowSource == nbRows ? 1 : rowSource + 1;
			TechNode next = getNode(prj, nextLine, colSource);
			if (next != null) {
				int port = prj.getNetwork().getPortTo(source, next);
				if (port != -1) {
					path.add(next);
					ports.add(port);
					rh.nodeFinal = getFirstElementOnLine(prj, nextLine);
					rh.lineCur = nextLine;
					// Reaching the target row ends this walk before the sideways goal; the caller
					// continues along that row.
					if (rh.lineCur == rh.lineTarget) {
						return true;
					} else {
						return tryHorizontalConnection(next, rh.nodeFinal, prj, path, ports, direct, rh);
					}
				}
			}
		}

		TechNode next = null;
		if (direct) {
			next = getNode(prj, rowSource, colSource + 1);
		} else {
			next = getNode(prj, rowSource, colSource - 1);
		}
		if (next == null) {
			return false;
		}
		int port = prj.getNetwork().getPortTo(source, next);
		if (port == -1) {
			return false;
		}
		path.add(next);
		ports.add(port);
		return tryHorizontalConnection(next, target, prj, path, ports, direct, rh);
	}

	/**
	 * Steps one row per recursion within the source column, down when direct is true. The target
	 * must lie in that column, or the walk runs off the grid and fails.
	 */
	private boolean tryVerticalConnection(TechNode source, TechNode target, Project prj, ArrayList<TechNode> path,
			ArrayList<Integer> ports, boolean direct) {
		if (source.equals(target)) {
			return true;
		}
		int sourceNb = getRow(source);
		if (direct) {
			sourceNb++;
		} else {
			sourceNb--;
		}
		TechNode next = getNode(prj, sourceNb, getCol(source));
		if (next == null) {
			return false;
		}
		int port = prj.getNetwork().getPortTo(source, next);
		if (port == -1) {
			return false;
		}
		path.add(next);
		ports.add(port);
		return tryVerticalConnection(next, target, prj, path, ports, direct);
	}

	/**
	 * Succeeds only when an edge links source and target in either direction. The port comes from
	 * the target's end of that edge, and the path is just the target.
	 */
	public boolean tryDirectConnection(TechFlow flow, NetworkTarget tg, Project prj) {
		TechNode source = flow.getSource();
		TechNode target = tg.getTarget();

		ArrayList<Integer> port = new ArrayList<>();
		TechEdge edge = prj.getNetwork().getEdge(source, target);
		if (edge != null) {
			port.add(VRConvert.atoi(edge.getTargetPort()));
		} else {
			edge = prj.getNetwork().getEdge(target, source);
			if (edge == null) {
				return false;
			}
			port.add(VRConvert.atoi(edge.getSourcePort()));
		}

		ArrayList<TechNode> path = new ArrayList<>();
		path.add(target);

		tg = flow.replaceTarget(target, path, port, tg.getRedMode());
		if (tg != null) {
			tg.setPending(false);
			if (prj.hasRedundancy()) {
				flow.createBackupTarget(tg);
			}
		}
		nbCreated++;
		return true;
	}

}
