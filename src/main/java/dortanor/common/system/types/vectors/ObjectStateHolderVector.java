package dortanor.common.system.types.vectors;

import java.util.Vector;

/**
 * A vector of ObjectStateHolders.
 */
public class ObjectStateHolderVector extends Vector {
}
