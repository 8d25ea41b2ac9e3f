package com.pelrelio.parent.audit;

import com.pelrelio.fbirisparental.R;

/**
 * The top-10 Google searches: AnalysisYT for the searches of filter type 10.
 */
public class AnalysisGG extends AnalysisYT {

    public AnalysisGG() {
        // These two fields are all that differ from AnalysisYT.
        filterType = 10;
        titleId = R.string.analysis_ggsearches;
    }
}
