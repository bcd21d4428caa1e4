/*
 * Tests the file-backed stores that send records through an Outbox: the usage reporter with its
 * rating prompt, the questionnaire, and the consent for model contributions. Each test gets a
 * fresh temporary folder. A second store opened on the same folder shows what survives a restart.
 * The outbox here only appends "server: record" strings, so each test checks exactly what was sent
 * and in what order.
 */
package evvirel.videodelay.application.stores

import evvirel.videodelay.application.FileModelContribution
import evvirel.videodelay.application.FileQuestionnaireStore
import evvirel.videodelay.application.FileSettingsStore
import evvirel.videodelay.application.LocalUsageReporter
import evvirel.videodelay.application.Outbox
import evvirel.videodelay.application.QuestionnaireStore
import evvirel.videodelay.domain.Activity
import evvirel.videodelay.domain.DiscoverySource
import evvirel.videodelay.domain.ReviewSource
import evvirel.videodelay.domain.ReviewSubject
import evvirel.videodelay.domain.Rung
import evvirel.videodelay.domain.SocialNetwork
import evvirel.videodelay.domain.Sport
import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class SendingStoresTest {
    @TempDir
    lateinit var folder: File

    /**
     * Every send, in order, as "server: record".
     */
    private val sent = mutableListOf<String>()
    private val outbox = Outbox { server, record -> sent += "$server: $record" }

    @Test
    fun usageReportsAreDroppedWhileStatisticsAreOffAndRepeatsAlways() {
        // Statistics start off, so the first usedGrid is dropped.
        val settings = FileSettingsStore(folder)
        val usage = LocalUsageReporter(folder, settings, outbox)
        usage.usedGrid()
        assertEquals(emptyList(), sent)
        settings.setUsageStats(true)
        // The starting values and a close without an open are not sent.
        usage.reviewClosed()
        // Rung.full and Activity.framing are the starting values and send nothing. Later, a
        // repeated activity and a second close without a new open also send nothing.
        usage.degraded(Rung.full)
        usage.activityChanged(Activity.framing)
        usage.usedGrid()
        usage.activityChanged(Activity.delayed)
        usage.activityChanged(Activity.delayed)
        usage.reviewOpened(false)
        usage.reviewClosed()
        usage.reviewClosed()
        assertEquals(
            listOf("usage: usedGrid", "usage: activityChanged activity=delayed", "usage: reviewOpened fromLibrary=false", "usage: reviewClosed"),
            sent,
        )
    }

    @Test
    fun ratingIsOfferedAfterThreeTakesPutOffByTheStarAndEndedByTheStore() {
        val usage = LocalUsageReporter(folder, FileSettingsStore(folder), outbox)
        // The third recorded take turns the offer on. It is persisted, so a fresh reporter offers
        // it too.
        repeat(2) { usage.recorded(5.0, 30) }
        assertFalse(usage.offersRatingFlow.value)
        usage.recorded(5.0, 30)
        assertTrue(usage.offersRatingFlow.value)
        assertTrue(LocalUsageReporter(folder, FileSettingsStore(folder), outbox).offersRatingFlow.value)
        // "Later": the star waits for three more takes.
        usage.tappedStar()
        assertFalse(usage.offersRatingFlow.value)
        repeat(3) { usage.recorded(5.0, 30) }
        assertTrue(usage.offersRatingFlow.value)
        // Tapping the store after the star ends the offer for good, even after five more takes and
        // across a restart.
        usage.tappedStar()
        usage.tappedStore()
        repeat(5) { usage.recorded(5.0, 30) }
        assertFalse(usage.offersRatingFlow.value)
        assertFalse(LocalUsageReporter(folder, FileSettingsStore(folder), outbox).offersRatingFlow.value)
    }

    @Test
    fun questionnairePagesDropAnswersOffTheChosenPathAndClipNotes() {
        val store = FileQuestionnaireStore(folder, outbox)
        // Choosing socialMedia opens the network question.
        store.choose(DiscoverySource.socialMedia)
        store.name(SocialNetwork.tiktok)
        assertEquals(SocialNetwork.tiktok, store.answers.social)
        // Choosing the same source again (skip) keeps the network; another source drops it.
        store.choose(DiscoverySource.socialMedia)
        assertEquals(SocialNetwork.tiktok, store.answers.social)
        store.choose(DiscoverySource.other)
        assertNull(store.answers.social)
        // A 500-character note written while on the "other" source.
        store.writeSourceNote("x".repeat(500))
        // Rugby is refused because three sports already fill the set.
        for (sport in listOf(Sport.archery, Sport.other, Sport.golf, Sport.rugby)) store.toggle(sport)
        assertEquals(setOf(Sport.archery, Sport.other, Sport.golf), store.answers.sports)
        assertTrue(store.answers.isFull)
        store.writeSportsNote("bow fishing")
        // Answers given survive a restart.
        assertEquals(store.answers, FileQuestionnaireStore(folder, outbox).answers)
        // Dropping "other" and switching to press clears the network, the source note and the
        // sports note. The submitted record therefore has them empty and lists only archery and
        // golf.
        store.toggle(Sport.other)
        store.choose(DiscoverySource.press)
        store.submit()
        assertEquals(listOf("questionnaire: source=press social= sports=archery,golf sourceNote= sportsNote="), sent)
        // Notes are clipped to 200 characters, and shorter text passes unchanged.
        assertEquals(200, QuestionnaireStore.clipped("y".repeat(300)).length)
        assertEquals("short", QuestionnaireStore.clipped("short"))
    }

    @Test
    fun questionnaireIsAskedUntilSentAndSentOnce() {
        val store = FileQuestionnaireStore(folder, outbox)
        // Nothing is asked until the questionnaire has appeared.
        assertFalse(store.isAskingFlow.value)
        store.appeared()
        assertTrue(store.isAskingFlow.value)
        store.toggle(Sport.yoga)
        // Not sent yet: a restart asks again.
        FileQuestionnaireStore(folder, outbox).also { it.appeared() }.let { assertTrue(it.isAskingFlow.value) }
        // A second submit sends nothing. A store opened afterwards is not asking, and its submit
        // adds nothing, so only one record is sent in all.
        store.submit()
        store.submit()
        assertFalse(store.isAskingFlow.value)
        val again = FileQuestionnaireStore(folder, outbox)
        again.appeared()
        again.submit()
        assertFalse(again.isAskingFlow.value)
        assertEquals(1, sent.size)
    }

    @Test
    fun consentIsAskedInMomentReviewsPutOffForTheRunAndSendsEachTakeOnce() {
        var subject: ReviewSubject? = ReviewSubject("a.take", ReviewSource.unsaved)
        // The lambda yields the subject under review at each call, so changing `subject` changes
        // what is sent.
        val contribution = FileModelContribution(folder, outbox) { subject }
        // An end without a begin, and a review that marks no moments, both leave consent unasked.
        contribution.reviewEnded()
        contribution.reviewBegan(marksMoments = false)
        assertFalse(contribution.isAskingFlow.value)
        contribution.reviewBegan(marksMoments = true)
        assertTrue(contribution.isAskingFlow.value)
        // dismissForNow holds only for this instance, which is why a new instance asks again
        // below.
        contribution.dismissForNow()
        contribution.reviewEnded()
        contribution.reviewBegan(marksMoments = true)
        assertFalse(contribution.isAskingFlow.value)
        // A later run asks again; accepting sends the take under review, and each take once.
        val later = FileModelContribution(folder, outbox) { subject }
        later.reviewBegan(marksMoments = true)
        assertTrue(later.isAskingFlow.value)
        // Accepting sends the take under review at that moment, "a.take".
        later.accept()
        assertFalse(later.isAskingFlow.value)
        // Reviewing the same take again sends nothing, a new take "b.take" is sent, and a take
        // picked from the library is not sent.
        later.reviewEnded()
        later.reviewBegan(marksMoments = true)
        subject = ReviewSubject("b.take", ReviewSource.unsaved)
        later.reviewBegan(marksMoments = true)
        subject = ReviewSubject("picked.mov", ReviewSource.photos)
        later.reviewBegan(marksMoments = true)
        assertEquals(listOf("contribution: a.take", "contribution: b.take"), sent)
        // After acceptance, a fresh instance never asks.
        assertFalse(FileModelContribution(folder, outbox) { subject }.also { it.reviewBegan(true) }.isAskingFlow.value)
    }

    @Test
    fun refusedConsentNeverAsksNorSends() {
        val contribution = FileModelContribution(folder, outbox) { ReviewSubject("a.take", ReviewSource.unsaved) }
        contribution.reviewBegan(marksMoments = true)
        // The refusal is persisted: a new instance never asks, and nothing is ever sent.
        contribution.refuse()
        assertFalse(contribution.isAskingFlow.value)
        val again = FileModelContribution(folder, outbox) { ReviewSubject("b.take", ReviewSource.unsaved) }
        again.reviewBegan(marksMoments = true)
        assertFalse(again.isAskingFlow.value)
        assertEquals(emptyList(), sent)
    }
}
