package unnamed;

public class ResettableItem extends DrawState
{
  public int state2;

  public ResettableItem(Renderable paramRenderable)
  {
    super(paramRenderable);
  }

  @Override
  public void copyStateTo(DrawState paramDrawState) {
    // The cast requires the target to be a ResettableItem, which clone guarantees.
    super.copyStateTo(paramDrawState);
    ((ResettableItem)paramDrawState).state2 = this.state2;
  }

  @Override
  public void reset() {
    super.reset();
    // -1 marks state2 as unset after reset.
    this.state2 = -1;
  }

  @Override
  protected Object clone() {
    ResettableItem localResettableItem = new ResettableItem(getOwner());
    copyStateTo(localResettableItem);
    return localResettableItem;
  }
}
