/*
 * Stand-in for ActionBar-PullToRefresh's Options (uk.co.senab.actionbarpulltorefresh, not served):
 * the header layout and header transformer a PullToRefreshLayout is set up with.
 */
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {
    int headerLayout;
    DefaultHeaderTransformer headerTransformer;

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final Options options = new Options();

        /**
         * Keeps the header in full for the whole refresh. This stand-in never minimizes the
         * header, so there is nothing more to switch off.
         */
        public Builder noMinimize() {
            return this;
        }

        public Builder headerLayout(int layoutId) {
            options.headerLayout = layoutId;
            return this;
        }

        public Builder headerTransformer(DefaultHeaderTransformer transformer) {
            options.headerTransformer = transformer;
            return this;
        }

        public Options build() {
            return options;
        }
    }
}
