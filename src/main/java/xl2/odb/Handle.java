package xl2.odb;

/**
 * Something stored under a handle, the byte offset of its record in handles.xl2.
 */
interface Handle {

  long getHandle();

} // Handle
