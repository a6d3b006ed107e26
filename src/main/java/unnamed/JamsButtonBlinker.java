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
    // Rescheduling stops on its own once e is true or b is no longer 5. Otherwise c flips between
    // 0 and 1 every 750 ms, provided it starts at one of them.
    if ((this.button.e) || (this.button.b != 5)) return;
    LevelListDrawable localLevelListDrawable = (LevelListDrawable)this.button.a[5];
    this.button.c = (1 - this.button.c);
    localLevelListDrawable.setLevel(this.button.c);
    this.button.d.postDelayed(this, 750L);
  }
}
