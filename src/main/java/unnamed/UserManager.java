/*
 * Singleton registry of the other players' avatars on the current map. addUser creates an Avatar
 * and registers it with MapLayers; removeUser and removeAll unregister avatars. Updates address
 * users by rank as an id. setTarget stores a destination in pendingTargets, and updatePositions,
 * run each frame, steps each avatar toward it, snaps within 4 px and drops the target on arrival.
 * cycleNext and showSelected push focus to GameScreen2. userCount is refreshed only by addUser,
 * removeUser and removeAll, and it bounds the loops in removeUser and updatePositions.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class UserManager
{
	/**
	 * dispose clears this, so the next getInstance builds a fresh manager.
	 */
	private static UserManager instance = null;
	public Vector users = new Vector();
	/**
	 * Maps an Integer user id to a Point destination, where column is x and row is y; a new
	 * setTarget replaces the old entry.
	 */
	private Hashtable pendingTargets = new Hashtable();
	private int userCount = 0;
	/**
	 * Scratch state written by updatePositions for the avatar being processed.
	 */
	private Avatar currentUser;
	private Point currentTarget;
	private int currentX = 0;
	private int currentY = 0;
	/**
	 * Static index of the user that cycleNext focuses next.
	 */
	public static int cycleIndex = 0;
	
	private UserManager()
	{
	}
	
	public static synchronized UserManager getInstance()
	{
		if(instance == null)
			instance = new UserManager();
		return instance;
	}
	
	public final Avatar addUser(boolean blinking, String name, int rank, int x, int y, byte gender, int hair, int hat, int weapon, int clothing, int mask, byte reincarnation, int status, int pk, int level, int charm)
	{
		// The avatar goes both into the list and onto the map layers; removal undoes both.
		Avatar avatar = new Avatar(name, rank, gender, hair, hat, weapon, clothing, mask, reincarnation, status, pk, level, charm);
		avatar.blinking = blinking;
		avatar.setPosition(x, y);
		users.addElement(avatar);
		userCount = users.size();
		MapLayers.getInstance().addObject(avatar);
		// Posture 7 is applied whenever findEvent reports a hit at the spawn point;
		// updatePositions repeats the same check every frame.
		if(GameScreen2.tileMap.findEvent(avatar.getX(), avatar.getY(), 22, 34) != -1)
			avatar.setPosture((byte)7);
		return avatar;
	}
	
	/**
	 * Returns 0 after dispose has nulled the list.
	 */
	public final int getCount()
	{
		if(users != null)
			return users.size();
		else
			return 0;
	}
	
	public final boolean isEmpty()
	{
		return users == null || users.isEmpty();
	}
	
	/**
	 * Removes only the first avatar with this name; later duplicates stay.
	 */
	public final void removeUser(String name)
	{
		int idx = -1;
		for(int i = 0; i < userCount; i++)
		{
			if(((Avatar)users.elementAt(i)).name.equals(name))
			{
				idx = i;
				break;
			}
		}
		if(idx >= 0)
		{
			MapLayers.getInstance().removeObject((MapObject)users.elementAt(idx));
			users.removeElementAt(idx);
			userCount = users.size();
		} else
		{
			Debug.print("Khong ton tai user nay");
		}
	}
	
	public final void removeAll()
	{
		if(users != null)
		{
			for(int i = 0; i < users.size(); i++)
				MapLayers.getInstance().removeObject((MapObject)users.elementAt(i));
			
			users.removeAllElements();
			userCount = 0;
		}
	}
	
	/**
	 * Returns null for an index out of range.
	 */
	public final Avatar getUser(int idx)
	{
		if(users != null && idx >= 0 && idx < users.size())
			return (Avatar)users.elementAt(idx);
		else
			return null;
	}
	
	/**
	 * Returns the first avatar whose rank equals the id, or null.
	 */
	public final Avatar getUserById(int userId)
	{
		if(users != null)
		{
			for(int i = 0; i < users.size(); i++)
			{
				Avatar u = (Avatar)users.elementAt(i);
				if(u != null && userId == u.rank)
					return u;
			}
		}
		return null;
	}
	
	public final void updatePositions()
	{
		for(int i = 0; i < userCount; i++)
		{
			currentUser = (Avatar)users.elementAt(i);
			currentX = currentUser.getX();
			currentY = currentUser.getY();
			if(currentUser != null)
			{
				currentTarget = (Point)pendingTargets.get(new Integer(currentUser.rank));
				if(currentTarget != null)
				{
					if(currentX == currentTarget.column && currentY == currentTarget.row)
					{
						// The arriving avatar skips the posture check and update for this frame.
						pendingTargets.remove(new Integer(currentUser.rank));
						currentUser.stopMoving();
						continue;
					} else
					{
						// Moves on one axis per frame, x before y: from (10,50) toward (30,40) the
						// avatar goes right until x snaps to 30, then up.
						if(currentX < currentTarget.column)
							currentUser.moveRight();
						else
						if(currentX > currentTarget.column)
							currentUser.moveLeft();
						else
						if(currentY < currentTarget.row)
							currentUser.moveDown();
						else
						if(currentY > currentTarget.row)
							currentUser.moveUp();
						// Within 4 px the coordinate snaps exactly to the target, so the equality
						// test ends the walk.
						if(Math.abs(currentUser.getX() - currentTarget.column) < 4)
							currentUser.setPosX(currentTarget.column);
						if(Math.abs(currentUser.getY() - currentTarget.row) < 4)
							currentUser.setPosY(currentTarget.row);
					}
				}
				if(GameScreen2.tileMap.findEvent(currentUser.getX(), currentUser.getY(), 22, 34) >= 0)
					currentUser.setPosture((byte)7);
				currentUser.update();
			}
		}
	}
	
	/**
	 * Shows the text as the user's speech and logs it as a message from that user.
	 */
	public final void setUserName(int userId, String name)
	{
		for(int i = 0; i < users.size(); i++)
		{
			Avatar user = getUser(i);
			if(user != null && user.rank == userId)
			{
				user.sayText(name);
				if(GameScreen2.instance != null)
					GameScreen2.instance.addSystemMessage(user.name, name);
				return;
			}
		}
	}
	
	/**
	 * Passes the value to the first matching avatar's decodeMessage.
	 */
	public final void setUserValue(int userId, int hp)
	{
		for(int i = 0; i < users.size(); i++)
		{
			Avatar user = getUser(i);
			if(user != null && user.rank == userId)
			{
				user.decodeMessage(hp);
				return;
			}
		}
	}
	
	/**
	 * Sets posture 7 and places the avatar 5 above its getHeight3 value.
	 */
	public final void liftUser(int userId)
	{
		for(int i = 0; i < users.size(); i++)
		{
			Avatar user = getUser(i);
			if(user != null && user.rank == userId)
			{
				user.setPosture((byte)7);
				user.setHeight(user.getHeight3() + 5);
				return;
			}
		}
	}
	
	public final void setUserMirror(int userId, int dir)
	{
		for(int i = 0; i < users.size(); i++)
		{
			if(((Avatar)users.elementAt(i)).rank == userId)
			{
				((Avatar)users.elementAt(i)).setFacing(dir);
				Debug.print((new StringBuffer()).append("User = ").append(userId).append(" name=").append(((Avatar)users.elementAt(i)).name).append(" Mirror=").append(dir).toString());
				return;
			}
		}
	}
	
	/**
	 * Stored even if no user has this id yet; a matching user in posture 6 has its jump reset.
	 */
	public final void setTarget(int userId, int x, int y)
	{
		Point target = new Point(x, y);
		pendingTargets.put(new Integer(userId), target);
		Avatar user = getUserById(userId);
		if(user != null && user.posture == 6)
			user.resetJump();
	}
	
	/**
	 * For the local player this updates GameScreen2's pet fields. Visible 1 creates a follower 20
	 * px below the owner; other values only set visibility.
	 */
	public final void setPet(int userId, int visible, byte petId)
	{
		if(GameScreen2.playerId == userId && GameScreen2.player != null)
		{
			Debug.print("show/hide pet");
			GameScreen2.player.setVisibility(visible);
			GameScreen2.petType = petId;
			GameScreen2.petIndex = visible;
			if(visible == 1)
			{
				GameScreen2.player.setFollower(Pet.create(GameScreen2.player, petId));
				GameScreen2.player.getFollower().setActive(true);
				GameScreen2.player.getFollower().setPosition(GameScreen2.player.getX(), GameScreen2.player.getY() + 20);
			}
		} else
		{
			for(int i = 0; i < users.size(); i++)
			{
				Avatar user = getUser(i);
				if(user.rank == userId)
				{
					user.setVisibility(visible);
					if(visible == 1)
					{
						user.setFollower(Pet.create(user, petId));
						user.getFollower().setActive(true);
						user.getFollower().setPosition(user.getX(), user.getY() + 20);
						return;
					}
					break;
				}
			}
		}
	}
	
	public final void handleBeat(int action, int targetId, int attackerId)
	{
		// Local player is the target: its targetId becomes the attacker's id only if the attacker
		// is listed.
		if(GameScreen2.player != null && GameScreen2.player.rank == targetId)
		{
			Debug.print("[BEAT] NHANVAT danh UserOnline ....");
			for(int i = 0; i < users.size(); i++)
			{
				Avatar user = getUser(i);
				if(user != null && user.rank == attackerId)
				{
					if(user.posture == 6)
						user.resetJump();
					// targetId changes only when the attacker is listed; otherwise
					// handleUserFocus gets the previous selection.
					GameScreen2.player.targetId = attackerId;
					break;
				}
			}
			
			GameScreen2.player.pairRole = action;
			GameScreen2.player.hidden = true;
			GameScreen2.handleUserFocus(true, GameScreen2.player.targetId);
		} else
		{
			Debug.print("[BEAT] NHANVAT bi UserOnline Danh ....");
			Debug.print("[BEAT] 2 UserOnline danh nhau ....");
			// Holds the avatar whose rank equals targetId; both participants in posture 6 get
			// their jump reset.
			Avatar attacker = null;
			for(int i = 0; i < users.size(); i++)
			{
				Avatar user = getUser(i);
				if(user.rank == targetId)
				{
					attacker = user;
					if(user.posture == 6)
						attacker.resetJump();
				} else
				if(user.rank == attackerId && user.posture == 6)
					user.resetJump();
			}
			
			if(attacker != null)
			{
				attacker.hidden = true;
				attacker.targetId = attackerId;
				attacker.pairRole = action;
				GameScreen2.handleTradeFocus(true, targetId, attackerId);
			}
		}
	}
	
	/**
	 * Sends message 14 to both participants. When the local player attacks, this happens only if
	 * the target is listed; otherwise every listed user matching either id gets it.
	 */
	public final void handleHit(int targetId, int attackerId)
	{
		if(GameScreen2.player != null && GameScreen2.player.rank == attackerId)
		{
			for(int i = 0; i < users.size(); i++)
			{
				Avatar user = getUser(i);
				if(user != null && user.rank == targetId)
				{
					GameScreen2.player.decodeMessage(14);
					user.decodeMessage(14);
					return;
				}
			}
			
		} else
		{
			for(int i = 0; i < users.size(); i++)
			{
				Avatar user = getUser(i);
				if(user != null && user.rank == targetId)
					user.decodeMessage(14);
				else
				if(user != null && user.rank == attackerId)
					user.decodeMessage(14);
			}
			
		}
	}
	
	/**
	 * getCount, isEmpty and the loops guarded by users != null cope with the null list left
	 * behind.
	 */
	public final void dispose()
	{
		if(pendingTargets != null)
			pendingTargets = null;
		if(users != null)
		{
			users.removeAllElements();
			users = null;
		}
		if(instance != null)
			instance = null;
		System.gc();
	}
	
	/**
	 * Focuses only when exactly one user is present and does not advance cycleIndex; an empty list
	 * clears the soft key label.
	 */
	public final void showSelected()
	{
		if(GameScreen2.instance.isBusy())
			return;
		if(users != null)
		{
			if(users.isEmpty())
			{
				GameScreen2.softKeyLabels[2] = "";
				return;
			}
			if(users.size() <= cycleIndex)
				cycleIndex = 0;
			if(users.size() > cycleIndex && users.elementAt(cycleIndex) != null && users.size() == 1)
			{
				Avatar user = (Avatar)users.elementAt(cycleIndex);
				GameScreen2.instance.setFocus(user.rank, user.name, user.getX(), user.getY(), cycleIndex);
			}
		}
	}
	
	public static void resetCycle()
	{
		cycleIndex = 0;
	}
	
	/**
	 * Drops the current focus: the right soft key no longer names a user.
	 */
	public final void clearFocus()
	{
		GameScreen2.softKeyLabels[2] = "";
	}
	
	/**
	 * Focuses the user at cycleIndex, then advances it with wraparound: with 3 users it visits 0,
	 * 1, 2, 0.
	 */
	public final void cycleNext()
	{
		if(GameScreen2.instance.isBusy())
			return;
		if(users != null)
		{
			if(users.isEmpty())
			{
				GameScreen2.softKeyLabels[2] = "";
				return;
			}
			if(users.size() <= cycleIndex)
				cycleIndex = 0;
			if(users.size() > cycleIndex && users.elementAt(cycleIndex) != null)
			{
				Avatar user = (Avatar)users.elementAt(cycleIndex);
				GameScreen2.instance.setFocus(user.rank, user.name, user.getX(), user.getY(), cycleIndex);
				cycleIndex = (cycleIndex + 1) % users.size();
			}
		}
	}
}
