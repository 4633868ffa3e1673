/*
 * Lock modes; LockMgr treats WRITE as exclusive and any other mode as shareable.
 */
package xl2.odb;

interface XL2Constants {

  int READ = 0;
  int WRITE = 1;

} // XL2Constants
