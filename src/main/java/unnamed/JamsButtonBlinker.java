package unnamed;

import android.graphics.drawable.LevelListDrawable;

import ru.yandex.yandexmapkit.map.jams.JamsButton;

public class JamsButtonBlinker
  implements Runnable
{
  final JamsButton button;

  public JamsButtonBlinker(JamsButton button)
  {
    this.button = button;
  }

  @Override
  public void run() {
    // Rescheduling stops on its own once released is true or state is no longer 5. Otherwise blinkLevel flips between
    // 0 and 1 every 750 ms, provided it starts at one of them.
    if ((this.button.released) || (this.button.state != 5)) return;
    LevelListDrawable blinkDrawable = (LevelListDrawable)this.button.backgrounds[5];
    this.button.blinkLevel = (1 - this.button.blinkLevel);
    blinkDrawable.setLevel(this.button.blinkLevel);
    this.button.blinkView.postDelayed(this, 750L);
  }
}
