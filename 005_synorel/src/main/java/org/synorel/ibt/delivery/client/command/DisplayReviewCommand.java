/*
 * Builds and shows a review screen for the current item's review group. It hides the message-tools
 * buttons and every other group, adds the review parameter's buttons, then lets response-check
 * events cancel the review. If none does, it walks the group's item range, keeps the items that
 * pass the review filters, and wraps each as a ReviewItemImpl in a ReviewDataImpl. It then applies
 * the toolbar changes and passes the data to showReview. The reviewGroup field is set at the start
 * of execute and read by isItemToDisplay, so the filter works only after that assignment.
 */
package org.synorel.ibt.delivery.client.command;

import java.util.ArrayList;

import org.synorel.ibt.delivery.client.control.AppCentral;
import org.synorel.ibt.delivery.client.control.ErrorHandler;
import org.synorel.ibt.delivery.client.state.TestStateNavigator;
import org.synorel.ibt.delivery.common.componentdata.ButtonAttributes;
import org.synorel.ibt.delivery.common.instruction.clientinstruction.DisplayReview;
import org.synorel.ibt.delivery.common.state.Item;
import org.synorel.ibt.delivery.common.state.ReviewGroup;
import org.synorel.ibt.delivery.common.state.ReviewParameter;
import org.synorel.ibt.delivery.common.state.TestState;
import org.synorel.ibt.delivery.common.view.ToolbarButton;
import org.synorel.ibt.plugin.client.ReviewData;
import org.synorel.ibt.plugin.client.ReviewItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DisplayReviewCommand extends DisplayCommand {
    private static final Logger logger = LoggerFactory.getLogger(DisplayReviewCommand.class);

    /**
     * Set on each execute from the current item and read by isItemToDisplay, so it holds the group
     * of the latest run.
     */
    private ReviewGroup reviewGroup;

    public DisplayReviewCommand(DisplayReview instruction) {
        super(instruction);
    }

    // true if the item passes the review parameter filters
    private boolean isItemToDisplay(Item item) {

            ReviewParameter reviewParam = reviewGroup.getReviewParam();
            // An item shows if any filter matches, so showAll includes every item. The seen check
            // matches unseen items when notSeen is on.
            return (reviewParam.isShowAll()) ||
                    (item.isAnswered() && reviewParam.isShowAnswered()) ||
                    (!item.isAnswered() && reviewParam.isShowNotAnswered()) ||
                    (!item.isSeen() && reviewParam.isShowNotSeen()) ||
                    (item.isMarked() && reviewParam.isShowMarked());

    }

    @Override
    protected void commandSpecificExecute() throws Exception {
        TestState testState = AppCentral.getTestState();
        reviewGroup = testState.getCurrentItem().getReviewGroup();

        ArrayList<ButtonAttributes> buttonList = new ArrayList<ButtonAttributes>();

        hideButtonsInGroup(buttonList, AppCentral.getItemView().getToolbar(), ToolbarButton.GROUP_MESSAGE_TOOLS);

        hideAllGroupsExcept(buttonList, ToolbarButton.GROUP_MESSAGE_TOOLS);

        // Review Command processing
        if (reviewGroup.getReviewParam() != null) {
            // get review buttons for screen and add to toolbar
            ButtonAttributes[] reviewButtons = reviewGroup.getReviewParam().getReviewButton();

            // Review buttons are made visible and enabled, whatever flags they arrived with.
            for (ButtonAttributes button : reviewButtons) {
                // make each review button visible and enabled
                button.setVisible(true);
                button.setEnabled(true);
                buttonList.add(button);
            }
        }

        // let any registered client events catch the displayReview to take action

        logger.debug("DisplayReviewCommand: Checking response before displaying review...");

        try {
            // When a check event is delivered, the method returns before updateItemToolbar. The
            // hide and review-button changes collected so far are then never applied, and no
            // review is shown.
            if (TestStateNavigator.triggerResponseCheckEvents()) {
                logger.debug("DisplayReviewCommand: Client response check event delivered - not displaying review");
                return;
            }
        } catch (Exception e) {
            // Any exception from the check is reported through ErrorHandler.fatalError.
            ErrorHandler.fatalError("DisplayReviewCommand: DisplayReview failed on call to triggerResponseCheckEvents", e);
        }

        // set current item index from state
        int reviewCurrentItem = testState.getCurrentItemIndex();

        // override current item index if review parameter contains valid selected item index
        if (reviewGroup.getReviewParam().getSelectedItemIndex() != -1)
            reviewCurrentItem = reviewGroup.getReviewParam().getSelectedItemIndex();

        // create a new review item data for displaying items
        ReviewDataImpl rd = new ReviewDataImpl(reviewCurrentItem,
                reviewGroup.getReviewParam().isNotSeenSelectable(),
                reviewGroup.getReviewParam().isAllowSort());

        // loop through all items in the ItemGroup for which this ReviewGroup is based
        for (int itemPos = reviewGroup.getItemStartIndex(); itemPos <= reviewGroup.getItemEndIndex(); itemPos++) {
            // The range is inclusive at both ends: start 3 and end 5 visit items 3, 4 and 5.
            Item item = testState.getItem(itemPos);
            if (isItemToDisplay(item)) {
                // Partially answered is reported only for answered items. positionInTest is the
                // item's index in the whole test, not its place in the filtered list. Example: if
                // only items 3 and 5 pass, the data holds two entries with positions 3 and 5.
                rd.addItem(new ReviewItemImpl(item.isSeen(),
                        item.isAnswered(),
                        item.isAnswered() && item.isPartiallyAnswered(),
                        item.isMarked(),
                        item.getItemParaphrase(),
                        item.getGroupParaphrase(),
                        item.getItemSetParaphrase(),
                        itemPos,
                        item.getScore()));
            }
        }

        // The toolbar is updated only after the check events have had their chance to cancel the
        // review.
        updateItemToolbar(buttonList);

        logger.debug("DisplayReviewCommand: reviewData size {} ", rd.getNumberOfItems());

        AppCentral.getItemView().getItemDisplay().showReview(reviewGroup.getComponentId(), rd);
    }

    /**
     * Class that stores review data representing the items in the test that meet the review parameters
     */
    public static final class ReviewDataImpl implements ReviewData {
        /**
         * Filtered review items in range order, filled through addItem by the outer command.
         */
        private final ArrayList<ReviewItem> items = new ArrayList<ReviewItem>();
        /**
         * Holds the index given at construction: the test state's current index, or the review
         * parameter's selected index. getItem instead indexes the filtered list, so the two need
         * not match. Example: current index 5 with items 3 and 5 kept means getItem(1) holds that
         * item.
         */
        private int currentItemIndex;
        private final boolean notSeenSelectable;
        private final boolean sortingAllowed;

        /**
         * Private, like addItem, so only DisplayReviewCommand builds and fills instances. The
         * outer class can reach the private members of its nested class.
         */
        private ReviewDataImpl(int currentItem, boolean notSeenSelectable, boolean sortingAllowed) {
            this.currentItemIndex = currentItem;
            this.notSeenSelectable = notSeenSelectable;
            this.sortingAllowed = sortingAllowed;
        }

        public int getNumberOfItems() {
            return items.size();
        }

        public int getCurrentItemIndex() {
            return currentItemIndex;
        }

        /**
         * Returns null, not an empty array, when no item passed the filters.
         */
        public ReviewItem[] getItems() {
            ReviewItem[] returnItems = null;
            if (items.size() != 0) {
                returnItems = new ReviewItem[items.size()];
                returnItems = items.toArray(returnItems);
            }
            return returnItems;
        }

        /**
         * Throws IndexOutOfBoundsException outside 0 to getNumberOfItems() - 1, as ArrayList.get
         * does.
         */
        public ReviewItem getItem(int index) {
            return items.get(index);
        }

        private void addItem(ReviewItem reviewItem) {
            items.add(reviewItem);
        }

        public boolean isNotSeenSelectable() {
            return notSeenSelectable;
        }

        public boolean isSortingAllowed() {
            return sortingAllowed;
        }
    }

    /**
     * Immutable snapshot of one item's review flags, paraphrases, test position and score, taken
     * when the review data is built. The flags are copied as primitives, so later changes to the
     * Item's flags do not show in it.
     */
    public static final class ReviewItemImpl implements ReviewItem {
        private final boolean seen;
        private final boolean answered;
        private final boolean partiallyAnswered;
        private final boolean marked;
        private final String itemParaphrase;
        private final String groupParaphrase;
        private final String itemSetParaphrase;
        private final int positionInTest;
        private final String score;

        /**
         * partiallyAnswered is the third argument. Callers must keep this order, because the four
         * booleans cannot be told apart by type.
         */
        public ReviewItemImpl(boolean seen,
                            boolean answered,
                            boolean partiallyAnswered,
                            boolean marked,
                            String itemParaphrase,
                            String groupParaphrase,
                            String itemSetParaphrase,
                            int positionInTest,
                            String score) {

            this.seen = seen;
            this.answered = answered;
            this.marked = marked;
            this.itemParaphrase = itemParaphrase;
            this.groupParaphrase = groupParaphrase;
            this.itemSetParaphrase = itemSetParaphrase;
            this.positionInTest = positionInTest;
            this.partiallyAnswered = partiallyAnswered;
            this.score = score;
        }

        public boolean isSeenStatus() {
            return seen;
        }

        public boolean isAnsweredStatus() {
            return answered;
        }

        public boolean isPartiallyAnsweredStatus() {
            return partiallyAnswered;
        }

        public boolean isMarkedStatus() {
            return marked;
        }

        public String getItemParaphrase() {
            return itemParaphrase;
        }

        public String getGroupParaphrase() {
            return groupParaphrase;
        }

        public String getItemSetParaphrase() {
            return itemSetParaphrase;
        }

        public int getPositionInTest() {
            return positionInTest;
        }

        public String getScore() {
            return score;
        }
    }
}
