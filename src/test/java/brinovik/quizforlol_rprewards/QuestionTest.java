/*
 * Plays one full round through the real screens: Welcome and its play dialog, Question with two
 * right answers and one wrong, GameOver, and back to a Welcome that is still counting down.
 * Answers are chosen by text rather than by button position, because Question shuffles both the
 * question order and the four offered answers.
 */
package brinovik.quizforlol_rprewards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuestionTest
{
    String[] questions = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.questions);
    /**
     * Four entries per question, with the right one at index 4*i; question 3, for example, has its
     * right answer at answers[12].
     */
    String[] answers = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.answers);

    /**
     * The current question is found by its text, so question texts must be distinct. A wrong click
     * uses 4*i+1, the first wrong answer. Child 0 of the layout is skipped, and if no button text
     * matches, nothing is clicked.
     */
    void answer(Question question, boolean right)
    {
        int i = Arrays.asList(questions).indexOf(((TextView) question.findViewById(R.id.question_tv)).getText().toString());
        String wanted = answers[right ? 4 * i : 4 * i + 1];
        LinearLayout buttons = (LinearLayout) question.findViewById(R.id.answers);
        for (int b = 1; b <= 4; b++)
            if (((Button) buttons.getChildAt(b)).getText().toString().equals(wanted))
                buttons.getChildAt(b).performClick();
    }

    @Test
    public void rightAnswersAreKillsAndWrongOneIsDeath()
    {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("podatoci", Context.MODE_PRIVATE);
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        welcome.play(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_ok).performClick();
        // Question is built from the exact Intent that Welcome started.
        Question question = Robolectric.buildActivity(Question.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        answer(question, true);
        String second = ((TextView) question.findViewById(R.id.question_tv)).getText().toString();
        answer(question, true);
        assertNull(shadowOf(question).getNextStartedActivity());
        // score % size picks the next slot of the shuffled order, so the question changes when
        // there are at least two questions with different texts.
        assertNotEquals(second, ((TextView) question.findViewById(R.id.question_tv)).getText().toString());
        answer(question, false);
        Intent gameOver = shadowOf(question).getNextStartedActivity();
        assertEquals(GameOver.class.getName(), gameOver.getComponent().getClassName());
        // The score extra counts right answers only: two kills before the death.
        assertEquals(2, gameOver.getIntExtra("score", -1));
        assertTrue(question.isFinishing());
        assertFalse(prefs.getBoolean("ziv", true));

        // The GameOver intent is reused, so the shown count comes from the same extra.
        GameOver over = Robolectric.buildActivity(GameOver.class, gameOver).setup().get();
        assertEquals("2", ((TextView) over.findViewById(R.id.teemo_deaths_textview)).getText().toString());
        over.playAgain(null);
        Welcome again = Robolectric.buildActivity(Welcome.class, shadowOf(over).getNextStartedActivity()).setup().get();
        // ziv is now false, so the new start screen is expected to show the grey play art and a
        // running countdown.
        assertEquals(R.drawable.play_grey, WelcomeTest.art(again, R.id.play_button));
        assertNotEquals("", again.secondsTv.getText().toString());
    }
}
