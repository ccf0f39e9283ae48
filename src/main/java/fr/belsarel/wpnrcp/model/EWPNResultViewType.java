/*
 * Result views with numeric type codes; fromResultType maps a code back to its view and returns
 * RESULT_NO_RESULT, code 0, for an unknown code.
 */
package fr.belsarel.wpnrcp.model;

public enum EWPNResultViewType {
	
	RESULT_VIEW_DELAYS(10),
	RESULT_VIEW_DELAYS_DETAIL(11),
	RESULT_VIEW_BACKLOGS(20),
	RESULT_VIEW_JITTERS(30),
	RESULT_VIEW_USAGES(40),
	RESULT_VIEW_BUFFER_USAGE(100),
	RESULT_VIEW_RETURN_STABILITY(110),
	
	RESULT_NO_RESULT(0);
	
	
	private int resultType;
	
	public int getResultType() {
		return resultType;
	}

	EWPNResultViewType(int resultType) {
		this.resultType = resultType;
	}
	
	/**
	 * Linear scan that returns the first constant whose code matches.
	 */
	public static EWPNResultViewType fromResultType(int resultType) {
		for (EWPNResultViewType x: values())
			if (x.resultType ==  resultType)
				return x;
		return RESULT_NO_RESULT;
	}
	
}
