package brinovik.quizforlol_rprewards;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The quiz: one question at a time. A right answer is a kill and the next question, a wrong answer
 * is the death that ends the game.
 */
public class Question extends Activity
{
    String[] questions, answers;
    List<Integer> redosled = new ArrayList<>();
    int score = 0, current;
    TextView questionTv;
    LinearLayout answersLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question);
        questions = getResources().getStringArray(R.array.questions);
        // Four answers a question, the right one first.
        answers = getResources().getStringArray(R.array.answers);
        for (int i = 0; i < questions.length; i++)
            redosled.add(i);
        Collections.shuffle(redosled);
        questionTv = findViewById(R.id.question_tv);
        answersLayout = findViewById(R.id.answers);
        nextQuestion();
    }

    void nextQuestion()
    {
        current = redosled.get(score % redosled.size());
        questionTv.setText(questions[current]);
        List<String> ponudeni = new ArrayList<>(Arrays.asList(answers).subList(current * 4, current * 4 + 4));
        Collections.shuffle(ponudeni);
        // The answer buttons follow the question's TextView in the layout.
        for (int i = 0; i < 4; i++)
            ((Button) answersLayout.getChildAt(i + 1)).setText(ponudeni.get(i));
    }

    public void answer(View view)
    {
        if (((Button) view).getText().toString().equals(answers[current * 4]))
        {
            score++;
            nextQuestion();
        }
        else
        {
            // The death: Welcome counts down to the respawn while ziv is false.
            SharedPreferences.Editor editor = getSharedPreferences("podatoci", MODE_PRIVATE).edit();
            editor.putBoolean("ziv", false);
            editor.commit();
            Intent i = new Intent(Question.this, GameOver.class);
            i.putExtra("score", score);
            startActivity(i);
            finish();
        }
    }
}
