/*
 * Extends DrawState with one int, state2, which copyStateTo passes to the target, reset sets to -1
 * after the base reset, and clone carries into a new item with the same owner.
 */
package unnamed;

public class ResettableItem extends DrawState
{
  public int state2;

  public ResettableItem(Renderable owner)
  {
    super(owner);
  }

  @Override
  public void copyStateTo(DrawState target) {
    super.copyStateTo(target);
    ((ResettableItem)target).state2 = this.state2;
  }

  @Override
  public void reset() {
    super.reset();
    this.state2 = -1;
  }

  @Override
  protected Object clone() {
    ResettableItem copy = new ResettableItem(getOwner());
    copyStateTo(copy);
    return copy;
  }
}
