package nyc.underway.underway.core.services.TutorialManager

interface TutorialManager {

    /**
     * Whether the tutorial for the action should still be shown
     */
    fun needsTutorial(tutorialAction: TutorialAction): Boolean
    /**
     * Records one more occurrence of the action toward retiring its tutorial.
     */
    fun markAction(tutorialAction: TutorialAction)

}
